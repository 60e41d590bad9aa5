package com.lantelin.study;

/**
 * Recursos del proyecto.
 */
public final class R {

    /**
     * Constructor privado para evitar instancias.
     */
    private R() {
        // No instanciar.
    }

    /**
     * Iconos e ilustraciones vectoriales.
     */
    public static final class drawable {
        public static int ic_add_person = 0x7f040000;
        public static int ic_arrow_right = 0x7f040001;
        public static int ic_audio = 0x7f040002;
        public static int ic_back = 0x7f040003;
        public static int ic_bookmark = 0x7f040004;
        public static int ic_brand = 0x7f040005;
        public static int ic_calendar = 0x7f040006;
        public static int ic_check = 0x7f04000d;
        public static int ic_civic_star = 0x7f04000e;
        public static int ic_close = 0x7f04000f;
        public static int ic_conversation = 0x7f040010;
        public static int ic_english = 0x7f040011;
        public static int ic_external_site = 0x7f040012;
        public static int ic_flag = 0x7f040013;
        public static int ic_home = 0x7f040014;
        public static int ic_info = 0x7f040015;
        public static int ic_language = 0x7f040016;
        public static int ic_launcher_background = 0x7f040017;
        public static int ic_launcher_foreground = 0x7f040018;
        public static int ic_launcher_monochrome = 0x7f040019;
        public static int ic_moon = 0x7f04001a;
        public static int ic_news = 0x7f04001b;
        public static int ic_pause = 0x7f04001c;
        public static int ic_person = 0x7f04001d;
        public static int ic_play = 0x7f04001e;
        public static int ic_practice = 0x7f04001f;
        public static int ic_progress = 0x7f040020;
        public static int ic_repeat = 0x7f040021;
        public static int ic_search = 0x7f040022;
        public static int ic_settings = 0x7f040023;
        public static int ic_shield_check = 0x7f040024;
        public static int ic_spark = 0x7f040025;
        public static int ic_study = 0x7f040026;
        public static int ic_sun = 0x7f040027;
        public static int ic_trophy = 0x7f040028;
        public static int illustration_civic_dome = 0x7f040029;
        public static int illustration_progress = 0x7f04002a;
        public static int illustration_welcome = 0x7f04002b;

        /**
         * Constructor privado para evitar instancias.
         */
        private drawable() {
            // No instanciar.
        }
    }

    /**
     * Iconos del launcher.
     */
    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;

        /**
         * Constructor privado para evitar instancias.
         */
        private mipmap() {
            // No instanciar.
        }
    }

    /**
     * Textos.
     */
    public static final class string {
        public static int app_name = 0x7f090001;

        /**
         * Constructor privado para evitar instancias.
         */
        private string() {
            // No instanciar.
        }
    }

    /**
     * Estilos y temas.
     */
    public static final class style {
        public static int Theme_LanteLin = 0x7f0a0009;

        /**
         * Constructor privado para evitar instancias.
         */
        private style() {
            // No instanciar.
        }
    }

    /**
     * Recursos XML.
     */
    public static final class xml {
        public static int data_extraction_rules = 0x7f0c0000;
        public static int share_paths = 0x7f0c0001;

        /**
         * Constructor privado para evitar instancias.
         */
        private xml() {
            // No instanciar.
        }
    }
}

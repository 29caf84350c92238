package dk.lanlato.bitcoin.live;

public final class R {
    public static final class array {
        public static final int cryptocurrency_names=0x7f060000;
        public static final int cryptocurrency_values=0x7f060001;
        public static final int minimum_transaction_names=0x7f060002;
        public static final int minimum_transaction_values=0x7f060003;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int web_hi_res_512=0x7f020000;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
    }
    public static final class raw {
        public static final int blop=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int cryptocurrency=0x7f070001;
        public static final int cryptocurrency_desc=0x7f070002;
        public static final int description=0x7f070003;
        public static final int min_transaction=0x7f070004;
        public static final int min_transaction_desc=0x7f070005;
        public static final int stats=0x7f070006;
        public static final int stats_desc=0x7f070007;
    }
    public static final class style {
        public static final int GdxTheme=0x7f080000;
    }
    public static final class xml {
        public static final int livewallpaper=0x7f040000;
        public static final int preferences=0x7f040001;
    }
}

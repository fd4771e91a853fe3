package android.support.transition;

public final class R {
    public static final class id {
        public static final int action_container = 2131230734;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_text = 2131230743;
        public static final int actions = 2131230744;
        public static final int async = 2131230754;
        public static final int blocking = 2131230759;
        public static final int chronometer = 2131230770;
        public static final int forever = 2131230827;
        public static final int ghost_view = 2131230828;
        public static final int icon = 2131230831;
        public static final int icon_group = 2131230833;
        public static final int info = 2131230837;
        public static final int italic = 2131230838;
        public static final int line1 = 2131230843;
        public static final int line3 = 2131230844;
        public static final int normal = 2131230860;
        public static final int notification_background = 2131230861;
        public static final int notification_main_column = 2131230862;
        public static final int notification_main_column_container = 2131230863;
        public static final int parent_matrix = 2131230866;
        public static final int right_icon = 2131230874;
        public static final int right_side = 2131230875;
        public static final int save_image_matrix = 2131230876;
        public static final int save_non_transition_alpha = 2131230877;
        public static final int save_scale_type = 2131230878;
        public static final int tag_transition_group = 2131230920;
        public static final int text = 2131230921;
        public static final int text2 = 2131230922;
        public static final int time = 2131230928;
        public static final int title = 2131230929;
        public static final int transition_current_scene = 2131230936;
        public static final int transition_layout_save = 2131230937;
        public static final int transition_position = 2131230938;
        public static final int transition_scene_layoutid_cache = 2131230939;
        public static final int transition_transform = 2131230940;
    }

}

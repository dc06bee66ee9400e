package com.normeno.chocolib;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int fontName = 2130903504;
        public static final int layoutManager = 2130903620;
        public static final int reverseLayout = 2130903918;
        public static final int spanCount = 2130903973;
        public static final int stackFromEnd = 2130903984;
    }

    public static final class dimen {
        private dimen() {}

        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099818;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131099819;
        public static final int item_touch_helper_swipe_escape_velocity = 2131099820;
    }

    public static final class id {
        private id() {}

        public static final int item_touch_helper_previous_elevation = 2131231081;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131755057;
    }

    public static final class styleable {
        private styleable() {}

        public static final int ExButton_fontName = 0;
        public static final int[] ExButton = new int[]{2130903504};
        public static final int ExLabel_fontName = 0;
        public static final int[] ExLabel = new int[]{2130903504};
        public static final int ExText_fontName = 0;
        public static final int[] ExText = new int[]{2130903504};
        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 3;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static final int RecyclerView_layoutManager = 8;
        public static final int RecyclerView_reverseLayout = 9;
        public static final int RecyclerView_spanCount = 10;
        public static final int RecyclerView_stackFromEnd = 11;
        public static final int[] RecyclerView = new int[]{16842948, 16842987, 16842993, 2130903461, 2130903462, 2130903463, 2130903464, 2130903465, R.attr.layoutManager, R.attr.reverseLayout, R.attr.spanCount, R.attr.stackFromEnd};
    }
}

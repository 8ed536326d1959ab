package androidx.recyclerview;

/**
 * Class containing IDs for use in supporting fast scrolling and item touch
 * helpers.
 */
public final class R {

    private R() {}

    public static final class id {
        private id() {}

        public static final int item_touch_helper_previous_elevation = 0x7f0a0254; // id/
        // item_touch_helper_previous_elevation
    }

    public static final class attr {
        private attr() {}

        public static final int fastScrollEnabled = 0x7f0400e2;
        public static final int fastScrollHorizontalThumbDrawable = 0x7f0400e3;
        public static final int fastScrollHorizontalTrackDrawable = 0x7f0400e4;
        public static final int fastScrollVerticalThumbDrawable = 0x7f0400e5;
        public static final int fastScrollVerticalTrackDrawable = 0x7f0400e6;
        public static final int layoutManager = 0x7f040111;
        public static final int recyclerViewStyle = 0x7f040174;
        public static final int reverseLayout = 0x7f040177;
        public static final int spanCount = 0x7f04019a;
        public static final int stackFromEnd = 0x7f0401a0;
    }

    public static final class dimen {
        private dimen() {}

        public static final int fastscroll_default_thickness = 0x7f0700fd; // dimen/
        // fastscroll_default_thickness
        public static final int fastscroll_margin = 0x7f0700fe; // dimen/
        // fastscroll_margin
        public static final int fastscroll_minimum_range = 0x7f0700ff; // dimen/
        // fastscroll_minimum_range
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f070107; // dimen/
        // item_touch_helper_max_drag_scroll_per_frame
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f070108; // dimen/
        // item_touch_helper_swipe_escape_max_velocity
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f070109; // dimen/
        // item_touch_helper_swipe_escape_velocity
    }

    public static final class styleable {
        public static final int[] RecyclerView = new int[] {
            0x010100c4, 0x010100eb, 0x010100f1, 0x7f0400e2, 0x7f0400e3, 0x7f0400e4, 0x7f0400e5, 0x7f0400e6,
            0x7f040111, 0x7f040177, 0x7f04019a, 0x7f0401a0,
        };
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

        private styleable() {}
    }
}

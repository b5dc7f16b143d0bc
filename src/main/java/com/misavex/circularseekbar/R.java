package com.misavex.circularseekbar;

public final class R {
    public static final class attr {
        public static final int allowUserSeekControl = 2130772020;
        public static final int arcColor = 2130772015;
        public static final int arcWidth = 2130772010;
        public static final int clockwise = 2130772019;
        public static final int max = 2130772008;
        public static final int progress = 2130772011;
        public static final int progressColor = 2130772016;
        public static final int progressWidth = 2130772009;
        public static final int rotation = 2130772012;
        public static final int roundEdges = 2130772017;
        public static final int seekArcStyle = 2130772021;
        public static final int startAngle = 2130772013;
        public static final int sweepAngle = 2130772014;
        public static final int thumb = 2130772006;
        public static final int thumbOffset = 2130772007;
        public static final int touchInside = 2130772018;

    }

    public static final class color {
        public static final int progress_gray = 2131361815;
        public static final int progress_gray_dark = 2131361816;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837600;
        public static final int scrubber_control_disabled_holo = 2130837687;
        public static final int scrubber_control_focused_holo = 2130837688;
        public static final int scrubber_control_normal_holo = 2130837689;
        public static final int scrubber_control_pressed_holo = 2130837690;
        public static final int seek_arc_control_selector = 2130837691;
    }

    public static final class string {
        public static final int app_name = 2131230764;
    }

    public static final class style {
        public static final int SeekArc = 2131165189;
        public static final int SeekArcLight = 2131165190;
    }

    public static final class styleable {
        public static final int SeekArcTheme_seekArcStyle = 0;
        public static final int[] SeekArc = {
            2130772006, 2130772007, 2130772008, 2130772009, 
            2130772010, 2130772011, 2130772012, 2130772013, 
            2130772014, 2130772015, 2130772016, 2130772017, 
            2130772018, 2130772019, 2130772020
        };
        public static final int SeekArc_allowUserSeekControl = 14;
        public static final int SeekArc_arcColor = 9;
        public static final int SeekArc_arcWidth = 4;
        public static final int SeekArc_clockwise = 13;
        public static final int SeekArc_max = 2;
        public static final int SeekArc_progress = 5;
        public static final int SeekArc_progressColor = 10;
        public static final int SeekArc_progressWidth = 3;
        public static final int SeekArc_rotation = 6;
        public static final int SeekArc_roundEdges = 11;
        public static final int SeekArc_startAngle = 7;
        public static final int SeekArc_sweepAngle = 8;
        public static final int SeekArc_thumb = 0;
        public static final int SeekArc_thumbOffset = 1;
        public static final int SeekArc_touchInside = 12;
        public static final int[] SeekArcTheme = {
            2130772021
        };
    }
}

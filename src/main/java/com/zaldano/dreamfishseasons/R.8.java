package com.zaldano.dreamfishseasons;

public final class R {

    public static final class raw {
        public static final int applause=0x7f060000;
        public static final int bubblepop=0x7f060001;
        public static final int bubbles=0x7f060002;
        public static final int camera_click=0x7f060003;
        public static final int chimes=0x7f060004;
        public static final int clean_sound=0x7f060005;
        public static final int coins=0x7f060006;
        public static final int crate_smash_09=0x7f060007;
        public static final int dailyspin_jackpot=0x7f060008;
        public static final int dailyspin_reward=0x7f060009;
        public static final int deep_dive_sprite=0x7f06000a;
        public static final int ding=0x7f06000b;
        public static final int ding_old=0x7f06000c;
        public static final int dive=0x7f06000d;
        public static final int diveold=0x7f06000e;
        public static final int mask_32_corner_0_0=0x7f06000f;
        public static final int mask_32_corner_0_1=0x7f060010;
        public static final int mask_32_corner_1_0=0x7f060011;
        public static final int mask_32_corner_1_1=0x7f060012;
        public static final int mask_32_edge_0_0_0=0x7f060013;
        public static final int mask_32_edge_0_0_1=0x7f060014;
        public static final int mask_32_edge_0_1_0=0x7f060015;
        public static final int mask_32_edge_0_1_1=0x7f060016;
        public static final int mask_32_edge_1_0_0=0x7f060017;
        public static final int mask_32_edge_1_0_1=0x7f060018;
        public static final int mask_32_edge_1_1_0=0x7f060019;
        public static final int mask_32_edge_1_1_1=0x7f06001a;
        public static final int mask_32_full_0_0_0_0=0x7f06001b;
        public static final int mask_32_full_0_0_0_1=0x7f06001c;
        public static final int mask_32_full_0_0_1_0=0x7f06001d;
        public static final int mask_32_full_0_0_1_1=0x7f06001e;
        public static final int mask_32_full_0_1_0_0=0x7f06001f;
        public static final int mask_32_full_0_1_0_1=0x7f060020;
        public static final int mask_32_full_0_1_1_0=0x7f060021;
        public static final int mask_32_full_0_1_1_1=0x7f060022;
        public static final int mask_32_full_1_0_0_0=0x7f060023;
        public static final int mask_32_full_1_0_0_1=0x7f060024;
        public static final int mask_32_full_1_0_1_0=0x7f060025;
        public static final int mask_32_full_1_0_1_1=0x7f060026;
        public static final int mask_32_full_1_1_0_0=0x7f060027;
        public static final int mask_32_full_1_1_0_1=0x7f060028;
        public static final int mask_32_full_1_1_1_0=0x7f060029;
        public static final int mask_32_full_1_1_1_1=0x7f06002a;
        public static final int mask_48_corner_0_0=0x7f06002b;
        public static final int mask_48_corner_0_1=0x7f06002c;
        public static final int mask_48_corner_1_0=0x7f06002d;
        public static final int mask_48_corner_1_1=0x7f06002e;
        public static final int mask_48_edge_0_0_0=0x7f06002f;
        public static final int mask_48_edge_0_0_1=0x7f060030;
        public static final int mask_48_edge_0_1_0=0x7f060031;
        public static final int mask_48_edge_0_1_1=0x7f060032;
        public static final int mask_48_edge_1_0_0=0x7f060033;
        public static final int mask_48_edge_1_0_1=0x7f060034;
        public static final int mask_48_edge_1_1_0=0x7f060035;
        public static final int mask_48_edge_1_1_1=0x7f060036;
        public static final int mask_48_full_0_0_0_0=0x7f060037;
        public static final int mask_48_full_0_0_0_1=0x7f060038;
        public static final int mask_48_full_0_0_1_0=0x7f060039;
        public static final int mask_48_full_0_0_1_1=0x7f06003a;
        public static final int mask_48_full_0_1_0_0=0x7f06003b;
        public static final int mask_48_full_0_1_0_1=0x7f06003c;
        public static final int mask_48_full_0_1_1_0=0x7f06003d;
        public static final int mask_48_full_0_1_1_1=0x7f06003e;
        public static final int mask_48_full_1_0_0_0=0x7f06003f;
        public static final int mask_48_full_1_0_0_1=0x7f060040;
        public static final int mask_48_full_1_0_1_0=0x7f060041;
        public static final int mask_48_full_1_0_1_1=0x7f060042;
        public static final int mask_48_full_1_1_0_0=0x7f060043;
        public static final int mask_48_full_1_1_0_1=0x7f060044;
        public static final int mask_48_full_1_1_1_0=0x7f060045;
        public static final int mask_48_full_1_1_1_1=0x7f060046;
        public static final int mask_64_corner_0_0=0x7f060047;
        public static final int mask_64_corner_0_0_1=0x7f060048;
        public static final int mask_64_corner_0_1=0x7f060049;
        public static final int mask_64_corner_1_0=0x7f06004a;
        public static final int mask_64_corner_1_1=0x7f06004b;
        public static final int mask_64_edge_0_0_0=0x7f06004c;
        public static final int mask_64_edge_0_0_1=0x7f06004d;
        public static final int mask_64_edge_0_1_0=0x7f06004e;
        public static final int mask_64_edge_0_1_1=0x7f06004f;
        public static final int mask_64_edge_1_0_0=0x7f060050;
        public static final int mask_64_edge_1_0_1=0x7f060051;
        public static final int mask_64_edge_1_1_0=0x7f060052;
        public static final int mask_64_edge_1_1_1=0x7f060053;
        public static final int mask_64_full_0_0_0_0=0x7f060054;
        public static final int mask_64_full_0_0_0_1=0x7f060055;
        public static final int mask_64_full_0_0_1_0=0x7f060056;
        public static final int mask_64_full_0_0_1_1=0x7f060057;
        public static final int mask_64_full_0_1_0_0=0x7f060058;
        public static final int mask_64_full_0_1_0_1=0x7f060059;
        public static final int mask_64_full_0_1_1_0=0x7f06005a;
        public static final int mask_64_full_0_1_1_1=0x7f06005b;
        public static final int mask_64_full_1_0_0_0=0x7f06005c;
        public static final int mask_64_full_1_0_0_1=0x7f06005d;
        public static final int mask_64_full_1_0_1_0=0x7f06005e;
        public static final int mask_64_full_1_0_1_1=0x7f06005f;
        public static final int mask_64_full_1_1_0_0=0x7f060060;
        public static final int mask_64_full_1_1_0_1=0x7f060061;
        public static final int mask_64_full_1_1_1_0=0x7f060062;
        public static final int mask_64_full_1_1_1_1=0x7f060063;
        public static final int monster=0x7f060064;
        public static final int sonar=0x7f060065;
        public static final int starssound=0x7f060066;
        public static final int tapping=0x7f060067;
        public static final int tempsound=0x7f060068;
        public static final int trumprt=0x7f060069;
        public static final int unsuccessful=0x7f06006a;
    }


    public static final class string {
        public static final int ad_unit_id=0x7f090012;
        public static final int app_name=0x7f090000;
        public static final int back=0x7f09000c;
        public static final int claimed=0x7f090005;
        public static final int dailyspin_claim=0x7f090003;
        public static final int description=0x7f090002;
        public static final int easy=0x7f090007;
        public static final int hard=0x7f090008;
        public static final int help=0x7f09000d;
        public static final int image_description=0x7f090006;
        public static final int medium=0x7f090009;
        public static final int menu=0x7f09000b;
        public static final int sdcard_error=0x7f09000a;
        public static final int show_cover=0x7f09000e;
        public static final int solve=0x7f09000f;
        public static final int preview_description=0x7f090011;
        public static final int reset=0x7f090010;
        public static final int miniGameChestBoxClicked=0x7f090004;
        public static final int wallpaper_cube1=0x7f090001;
    }

    public static final class style {
        public static final int Animation_Popup=0x7f0b0001;
        public static final int BubbleDialogAnimation=0x7f0b0000;
        public static final int BubbleOverlayText=0x7f0b000f;
        public static final int DialogfadeAnimation=0x7f0b0003;
        public static final int LigthGrey=0x7f0b0009;
        public static final int PauseDialog=0x7f0b000a;
        public static final int PauseDialogAnimation=0x7f0b000b;
        public static final int PauseDialogAnimationFlipped=0x7f0b000c;
        public static final int Transparent=0x7f0b0002;
        public static final int TransparentDialog=0x7f0b0005;
        public static final int TransparentInfoPannel=0x7f0b0004;
        public static final int Transparent_no_animation=0x7f0b0008;
        public static final int activityFade=0x7f0b000e;
        public static final int noAnimation=0x7f0b000d;
        public static final int preview=0x7f0b0006;
        public static final int preview_no_animation=0x7f0b0007;
    }

    public static final class styleable {
        public static final int[] CoverFlow = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004 };
        public static final int CoverFlow_imageHeight = 1;
        public static final int CoverFlow_imageReflectionRatio = 4;
        public static final int CoverFlow_imageWidth = 0;
        public static final int CoverFlow_reflectionGap = 3;
        public static final int CoverFlow_withReflection = 2;
    }

    public static final class xml {
        public static final int cube1=0x7f050000;
        public static final int hello_widget_provider=0x7f050001;
    }
}

package com.zaldano.dreamfishseasons;

/**
 * This file is one section of the R class. It holds the drawable
 * resource identifiers, running from l_5_1_25_store through
 * prestitial_clickhere_selected.
 *
 * The other sections hold the remaining members.
 */
public final class R {
    public static final class drawable {
        public static final int l_5_1_25_store=0x7f02031c;

        public static final int l_5_1_27_1=0x7f02031d;

        public static final int l_5_1_27_2=0x7f02031e;

        public static final int l_5_1_27_3=0x7f02031f;

        public static final int l_5_1_27_selected=0x7f020320;

        public static final int l_5_1_27_store=0x7f020321;

        public static final int l_5_1_3144_1=0x7f020322;

        public static final int l_5_1_3144_2=0x7f020323;

        public static final int l_5_1_3144_3=0x7f020324;

        public static final int l_5_1_3144_selected=0x7f020325;

        public static final int l_5_1_3144_store=0x7f020326;

        public static final int l_5_1_3145_1=0x7f020327;

        public static final int l_5_1_3145_2=0x7f020328;

        public static final int l_5_1_3145_3=0x7f020329;

        public static final int l_5_1_3145_selected=0x7f02032a;

        public static final int l_5_1_3145_store=0x7f02032b;

        public static final int l_5_1_3146_1=0x7f02032c;

        public static final int l_5_1_3146_2=0x7f02032d;

        public static final int l_5_1_3146_3=0x7f02032e;

        public static final int l_5_1_3146_selected=0x7f02032f;

        public static final int l_5_1_3146_store=0x7f020330;

        public static final int l_5_1_37_1=0x7f020331;

        public static final int l_5_1_37_2=0x7f020332;

        public static final int l_5_1_37_3=0x7f020333;

        public static final int l_5_1_37_selected=0x7f020334;

        public static final int l_5_1_37_store=0x7f020335;

        public static final int l_5_1_38_1=0x7f020336;

        public static final int l_5_1_38_2=0x7f020337;

        public static final int l_5_1_38_3=0x7f020338;

        public static final int l_5_1_38_selected=0x7f020339;

        public static final int l_5_1_38_store=0x7f02033a;

        public static final int l_5_1_3_1=0x7f02033b;

        public static final int l_5_1_3_2=0x7f02033c;

        public static final int l_5_1_3_3=0x7f02033d;

        public static final int l_5_1_3_selected=0x7f02033e;

        public static final int l_5_1_3_store=0x7f02033f;

        public static final int l_5_1_406_1=0x7f020340;

        public static final int l_5_1_406_2=0x7f020341;

        public static final int l_5_1_406_3=0x7f020342;

        public static final int l_5_1_406_selected=0x7f020343;

        public static final int l_5_1_406_store=0x7f020344;

        public static final int l_5_1_40_1=0x7f020345;

        public static final int l_5_1_40_2=0x7f020346;

        public static final int l_5_1_40_3=0x7f020347;

        public static final int l_5_1_40_selected=0x7f020348;

        public static final int l_5_1_40_store=0x7f020349;

        public static final int l_5_1_41_1=0x7f02034a;

        public static final int l_5_1_41_2=0x7f02034b;

        public static final int l_5_1_41_3=0x7f02034c;

        public static final int l_5_1_41_selected=0x7f02034d;

        public static final int l_5_1_41_store=0x7f02034e;

        public static final int l_5_1_5_1=0x7f02034f;

        public static final int l_5_1_5_2=0x7f020350;

        public static final int l_5_1_5_3=0x7f020351;

        public static final int l_5_1_5_selected=0x7f020352;

        public static final int l_5_1_5_store=0x7f020353;

        public static final int l_5_1_6_1=0x7f020354;

        public static final int l_5_1_6_2=0x7f020355;

        public static final int l_5_1_6_3=0x7f020356;

        public static final int l_5_1_6_selected=0x7f020357;

        public static final int l_5_1_6_store=0x7f020358;

        public static final int l_5_38_26_1=0x7f020359;

        public static final int l_5_38_26_2=0x7f02035a;

        public static final int l_5_38_26_3=0x7f02035b;

        public static final int l_5_38_26_selected=0x7f02035c;

        public static final int l_5_38_26_store=0x7f02035d;

        public static final int l_5_38_34_1=0x7f02035e;

        public static final int l_5_38_34_2=0x7f02035f;

        public static final int l_5_38_34_3=0x7f020360;

        public static final int l_5_38_34_selected=0x7f020361;

        public static final int l_5_38_34_store=0x7f020362;

        public static final int l_5_54_1_1=0x7f020363;

        public static final int l_5_54_1_2=0x7f020364;

        public static final int l_5_54_1_3=0x7f020365;

        public static final int l_5_54_1_green_selected=0x7f020366;

        public static final int l_5_54_1_selected=0x7f020367;

        public static final int l_5_54_1_store=0x7f020368;

        public static final int l_5_54_20_1=0x7f020369;

        public static final int l_5_54_20_2=0x7f02036a;

        public static final int l_5_54_20_3=0x7f02036b;

        public static final int l_5_54_20_selected=0x7f02036c;

        public static final int l_5_54_20_store=0x7f02036d;

        public static final int l_5_54_23_1=0x7f02036e;

        public static final int l_5_54_23_2=0x7f02036f;

        public static final int l_5_54_23_3=0x7f020370;

        public static final int l_5_54_23_selected=0x7f020371;

        public static final int l_5_54_23_store=0x7f020372;

        public static final int l_5_54_24_1=0x7f020373;

        public static final int l_5_54_24_2=0x7f020374;

        public static final int l_5_54_24_3=0x7f020375;

        public static final int l_5_54_24_selected=0x7f020376;

        public static final int l_5_54_24_store=0x7f020377;

        public static final int l_5_54_28_1=0x7f020378;

        public static final int l_5_54_28_2=0x7f020379;

        public static final int l_5_54_28_3=0x7f02037a;

        public static final int l_5_54_28_selected=0x7f02037b;

        public static final int l_5_54_28_store=0x7f02037c;

        public static final int l_5_54_29_1=0x7f02037d;

        public static final int l_5_54_29_2=0x7f02037e;

        public static final int l_5_54_29_3=0x7f02037f;

        public static final int l_5_54_29_selected=0x7f020380;

        public static final int l_5_54_29_store=0x7f020381;

        public static final int l_5_54_32_1=0x7f020382;

        public static final int l_5_54_32_2=0x7f020383;

        public static final int l_5_54_32_3=0x7f020384;

        public static final int l_5_54_32_selected=0x7f020385;

        public static final int l_5_54_32_store=0x7f020386;

        public static final int l_5_54_33_1=0x7f020387;

        public static final int l_5_54_33_2=0x7f020388;

        public static final int l_5_54_33_3=0x7f020389;

        public static final int l_5_54_33_selected=0x7f02038a;

        public static final int l_5_54_33_store=0x7f02038b;

        public static final int l_5_54_36_1=0x7f02038c;

        public static final int l_5_54_36_2=0x7f02038d;

        public static final int l_5_54_36_3=0x7f02038e;

        public static final int l_5_54_36_selected=0x7f02038f;

        public static final int l_5_54_36_store=0x7f020390;

        public static final int l_5_54_39_1=0x7f020391;

        public static final int l_5_54_39_2=0x7f020392;

        public static final int l_5_54_39_3=0x7f020393;

        public static final int l_5_54_39_selected=0x7f020394;

        public static final int l_5_54_39_store=0x7f020395;

        public static final int l_5_54_4_1=0x7f020396;

        public static final int l_5_54_4_2=0x7f020397;

        public static final int l_5_54_4_3=0x7f020398;

        public static final int l_5_54_4_selected=0x7f020399;

        public static final int l_5_54_4_store=0x7f02039a;

        public static final int l_5_54_7_1=0x7f02039b;

        public static final int l_5_54_7_2=0x7f02039c;

        public static final int l_5_54_7_3=0x7f02039d;

        public static final int l_5_54_7_selected=0x7f02039e;

        public static final int l_5_54_7_store=0x7f02039f;

        public static final int l_5_54_8_1=0x7f0203a0;

        public static final int l_5_54_8_2=0x7f0203a1;

        public static final int l_5_54_8_3=0x7f0203a2;

        public static final int l_5_54_8_selected=0x7f0203a3;

        public static final int l_5_54_8_store=0x7f0203a4;

        public static final int l_5_9_113_1=0x7f0203a5;

        public static final int l_5_9_113_2=0x7f0203a6;

        public static final int l_5_9_113_3=0x7f0203a7;

        public static final int l_5_9_113_selected=0x7f0203a8;

        public static final int l_5_9_113_store=0x7f0203a9;

        public static final int l_6_0_10_2=0x7f0203aa;

        public static final int l_6_0_10_selected=0x7f0203ab;

        public static final int l_6_0_10_store=0x7f0203ac;

        public static final int l_6_0_11_2=0x7f0203ad;

        public static final int l_6_0_11_selected=0x7f0203ae;

        public static final int l_6_0_11_store=0x7f0203af;

        public static final int l_6_0_12_2=0x7f0203b0;

        public static final int l_6_0_12_selected=0x7f0203b1;

        public static final int l_6_0_12_store=0x7f0203b2;

        public static final int l_6_0_13_2=0x7f0203b3;

        public static final int l_6_0_13_selected=0x7f0203b4;

        public static final int l_6_0_13_store=0x7f0203b5;

        public static final int l_6_0_14_2=0x7f0203b6;

        public static final int l_6_0_14_selected=0x7f0203b7;

        public static final int l_6_0_14_store=0x7f0203b8;

        public static final int l_6_0_15_2=0x7f0203b9;

        public static final int l_6_0_15_selected=0x7f0203ba;

        public static final int l_6_0_15_store=0x7f0203bb;

        public static final int l_6_0_16_2=0x7f0203bc;

        public static final int l_6_0_16_selected=0x7f0203bd;

        public static final int l_6_0_16_store=0x7f0203be;

        public static final int l_6_0_17_2=0x7f0203bf;

        public static final int l_6_0_17_selected=0x7f0203c0;

        public static final int l_6_0_17_store=0x7f0203c1;

        public static final int l_6_0_18_2=0x7f0203c2;

        public static final int l_6_0_18_selected=0x7f0203c3;

        public static final int l_6_0_18_store=0x7f0203c4;

        public static final int l_6_0_19_2=0x7f0203c5;

        public static final int l_6_0_19_selected=0x7f0203c6;

        public static final int l_6_0_19_store=0x7f0203c7;

        public static final int l_6_0_1_2=0x7f0203c8;

        public static final int l_6_0_1_selected=0x7f0203c9;

        public static final int l_6_0_1_store=0x7f0203ca;

        public static final int l_6_0_20_2=0x7f0203cb;

        public static final int l_6_0_20_selected=0x7f0203cc;

        public static final int l_6_0_20_store=0x7f0203cd;

        public static final int l_6_0_21_2=0x7f0203ce;

        public static final int l_6_0_21_selected=0x7f0203cf;

        public static final int l_6_0_21_store=0x7f0203d0;

        public static final int l_6_0_22_2=0x7f0203d1;

        public static final int l_6_0_22_selected=0x7f0203d2;

        public static final int l_6_0_22_store=0x7f0203d3;

        public static final int l_6_0_23_2=0x7f0203d4;

        public static final int l_6_0_23_selected=0x7f0203d5;

        public static final int l_6_0_23_store=0x7f0203d6;

        public static final int l_6_0_24_2=0x7f0203d7;

        public static final int l_6_0_24_selected=0x7f0203d8;

        public static final int l_6_0_24_store=0x7f0203d9;

        public static final int l_6_0_25_2=0x7f0203da;

        public static final int l_6_0_25_selected=0x7f0203db;

        public static final int l_6_0_25_store=0x7f0203dc;

        public static final int l_6_0_26_2=0x7f0203dd;

        public static final int l_6_0_26_selected=0x7f0203de;

        public static final int l_6_0_26_store=0x7f0203df;

        public static final int l_6_0_2_2=0x7f0203e0;

        public static final int l_6_0_2_selected=0x7f0203e1;

        public static final int l_6_0_2_store=0x7f0203e2;

        public static final int l_6_0_300_2=0x7f0203e3;

        public static final int l_6_0_300_selected=0x7f0203e4;

        public static final int l_6_0_300_store=0x7f0203e5;

        public static final int l_6_0_3_2=0x7f0203e6;

        public static final int l_6_0_3_selected=0x7f0203e7;

        public static final int l_6_0_3_store=0x7f0203e8;

        public static final int l_6_0_5_1=0x7f0203e9;

        public static final int l_6_0_5_2=0x7f0203ea;

        public static final int l_6_0_5_selected=0x7f0203eb;

        public static final int l_6_0_5_store=0x7f0203ec;

        public static final int l_6_0_6_2=0x7f0203ed;

        public static final int l_6_0_6_selected=0x7f0203ee;

        public static final int l_6_0_6_store=0x7f0203ef;

        public static final int l_6_0_7_2=0x7f0203f0;

        public static final int l_6_0_7_selected=0x7f0203f1;

        public static final int l_6_0_7_store=0x7f0203f2;

        public static final int l_6_0_8_2=0x7f0203f3;

        public static final int l_6_0_8_selected=0x7f0203f4;

        public static final int l_6_0_8_store=0x7f0203f5;

        public static final int l_6_0_9_2=0x7f0203f6;

        public static final int l_6_0_9_selected=0x7f0203f7;

        public static final int l_6_0_9_store=0x7f0203f8;

        public static final int l_7_1_1_2=0x7f0203f9;

        public static final int l_7_1_1_selected=0x7f0203fa;

        public static final int l_7_1_1_store=0x7f0203fb;

        public static final int l_7_1_2_2=0x7f0203fc;

        public static final int l_7_1_2_selected=0x7f0203fd;

        public static final int l_7_1_2_store=0x7f0203fe;

        public static final int l_7_1_3_2=0x7f0203ff;

        public static final int l_7_1_3_selected=0x7f020400;

        public static final int l_7_1_3_store=0x7f020401;

        public static final int l_7_1_4_2=0x7f020402;

        public static final int l_7_1_4_selected=0x7f020403;

        public static final int l_7_1_4_store=0x7f020404;

        public static final int last_5_days0=0x7f020405;

        public static final int last_5_days1=0x7f020406;

        public static final int last_5_days11=0x7f020407;

        public static final int leaderboard0=0x7f020408;

        public static final int leaderboard1=0x7f020409;

        public static final int light_grey=0x7f02040a;

        public static final int like=0x7f02040b;

        public static final int line=0x7f02040c;

        public static final int line1=0x7f02040d;

        public static final int loading=0x7f02040e;

        public static final int loading_tank=0x7f02040f;

        public static final int loadingbarempty=0x7f020410;

        public static final int loadingbarfiller=0x7f020411;

        public static final int lock=0x7f020412;

        public static final int locked_mystery_tank=0x7f020413;

        public static final int locktank=0x7f020414;

        public static final int locktank_largesize=0x7f020415;

        public static final int login_splash=0x7f020416;

        public static final int login_splash_selected=0x7f020417;

        public static final int love=0x7f020418;

        public static final int love0=0x7f020419;

        public static final int love1=0x7f02041a;

        public static final int love2=0x7f02041b;

        public static final int love_barfg=0x7f02041c;

        public static final int love_bubbleicon=0x7f02041d;

        public static final int love_bubbleicon_pressed=0x7f02041e;

        public static final int love_dis=0x7f02041f;

        public static final int love_normal=0x7f020420;

        public static final int love_normal1=0x7f020421;

        public static final int love_over=0x7f020422;

        public static final int love_pressed=0x7f020423;

        public static final int love_selected=0x7f020424;

        public static final int lovepressed=0x7f020425;

        public static final int lower_arrow=0x7f020426;

        public static final int mail=0x7f020427;

        public static final int main_bg=0x7f020428;

        public static final int menu=0x7f020429;

        public static final int menu_largesize=0x7f02042a;

        public static final int menu_selected=0x7f02042b;

        public static final int menu_selected_largesize=0x7f02042c;

        public static final int middle_btn=0x7f02042d;

        public static final int middle_btn_sel=0x7f02042e;

        public static final int mini_game_bg=0x7f02042f;

        public static final int minigame_button_normal=0x7f020430;

        public static final int minigame_button_selected=0x7f020431;

        public static final int minigame_go_normal=0x7f020432;

        public static final int minigame_go_selected=0x7f020433;

        public static final int minigame_left_arrow=0x7f020434;

        public static final int minigame_play_bg=0x7f020435;

        public static final int minigame_play_title=0x7f020436;

        public static final int minigame_reward_bg=0x7f020437;

        public static final int minigame_reward_bg_box=0x7f020438;

        public static final int minigame_reward_title=0x7f020439;

        public static final int minigame_right_arrow=0x7f02043a;

        public static final int minigamebutton_notselected=0x7f02043b;

        public static final int minigamebutton_selected=0x7f02043c;

        public static final int minigames_tittle_bg=0x7f02043d;

        public static final int monster_1_01=0x7f02043e;

        public static final int monster_1_02=0x7f02043f;

        public static final int monster_1_03=0x7f020440;

        public static final int monster_1_04=0x7f020441;

        public static final int monster_2_01=0x7f020442;

        public static final int monster_2_02=0x7f020443;

        public static final int monster_2_03=0x7f020444;

        public static final int monster_2_04=0x7f020445;

        public static final int monster_3_01=0x7f020446;

        public static final int monster_3_02=0x7f020447;

        public static final int monster_3_03=0x7f020448;

        public static final int monster_3_04=0x7f020449;

        public static final int monster_3_05=0x7f02044a;

        public static final int monsterappearspeechbubble=0x7f02044b;

        public static final int mysterybreed=0x7f02044c;

        public static final int mysterytank=0x7f02044d;

        public static final int needle=0x7f02044e;

        public static final int neighbor=0x7f02044f;

        public static final int neighbor_normal=0x7f020450;

        public static final int neighbor_pressed=0x7f020451;

        public static final int new_back_dark_2=0x7f020452;

        public static final int new_back_dark_9=0x7f020453;

        public static final int new_background_03=0x7f020454;

        public static final int new_spinner_background=0x7f020455;

        public static final int new_store_bg=0x7f020456;

        public static final int new_top_bg=0x7f020457;

        public static final int new_user_message_background_top=0x7f020458;

        public static final int new_user_message_button_normal=0x7f020459;

        public static final int new_user_message_button_selected=0x7f02045a;

        public static final int new_user_messge_background=0x7f02045b;

        public static final int newback01=0x7f02045c;

        public static final int newback_dark=0x7f02045d;

        public static final int newcross_normal=0x7f02045e;

        public static final int newcross_normal_large=0x7f02045f;

        public static final int newcross_selected=0x7f020460;

        public static final int newcross_selected_large=0x7f020461;

        public static final int newfreebucks_normal=0x7f020462;

        public static final int newfreebucks_selected=0x7f020463;

        public static final int news_top_header_bg=0x7f020464;

        public static final int newtrans=0x7f020465;

        public static final int next_selected=0x7f020466;

        public static final int nextevent=0x7f020467;

        public static final int noimage=0x7f020468;

        public static final int notification_disabled=0x7f020469;

        public static final int notification_enabled=0x7f02046a;

        public static final int number_bg=0x7f02046b;

        public static final int offer_bg=0x7f02046c;

        public static final int offer_bucks_coins=0x7f02046d;

        public static final int offer_heading_bg=0x7f02046e;

        public static final int ok_btn=0x7f02046f;

        public static final int ok_usermessage=0x7f020470;

        public static final int ok_usermessage_large=0x7f020471;

        public static final int onyx1=0x7f020472;

        public static final int papuan_red_frame_2=0x7f020473;

        public static final int particle=0x7f020474;

        public static final int particle2=0x7f020475;

        public static final int particle3=0x7f020476;

        public static final int pay_with_google_inapp=0x7f020477;

        public static final int paypal=0x7f020478;

        public static final int perature_adjust_bg_large=0x7f020479;

        public static final int perature_tabbutton_=0x7f02047a;

        public static final int perature_tabbutton_bg=0x7f02047b;

        public static final int perature_tabbutton_pressed=0x7f02047c;

        public static final int perature_tabbutton_rotate=0x7f02047d;

        public static final int piness_meter_needle=0x7f02047e;

        public static final int placeholder_ship=0x7f02047f;

        public static final int plant=0x7f020480;

        public static final int plant0=0x7f020481;

        public static final int plant1=0x7f020482;

        public static final int plant_01=0x7f020483;

        public static final int plant_02=0x7f020484;

        public static final int plant_03=0x7f020485;

        public static final int plant_04=0x7f020486;

        public static final int plant_05=0x7f020487;

        public static final int plant_06=0x7f020488;

        public static final int plant_07=0x7f020489;

        public static final int plant_08=0x7f02048a;

        public static final int plant_09=0x7f02048b;

        public static final int plant_10=0x7f02048c;

        public static final int plant_11=0x7f02048d;

        public static final int plant_12=0x7f02048e;

        public static final int plant_13=0x7f02048f;

        public static final int plant_14=0x7f020490;

        public static final int plant_15=0x7f020491;

        public static final int plant_16=0x7f020492;

        public static final int plant_17=0x7f020493;

        public static final int plant_18=0x7f020494;

        public static final int plant_19=0x7f020495;

        public static final int plant_20=0x7f020496;

        public static final int plant_21=0x7f020497;

        public static final int plant_22=0x7f020498;

        public static final int plants_barfg=0x7f020499;

        public static final int plants_storeicon=0x7f02049a;

        public static final int plants_storeicon_pressed=0x7f02049b;

        public static final int play_on_fb=0x7f02049c;

        public static final int play_on_fb_over=0x7f02049d;

        public static final int plus=0x7f02049e;

        public static final int plus_bubble_icon=0x7f02049f;

        public static final int plus_deepdive_reward=0x7f0204a0;

        public static final int pointer=0x7f0204a1;

        public static final int pointer_selected=0x7f0204a2;

        public static final int pointing_fingure_bottom=0x7f0204a3;

        public static final int pointing_fingure_down=0x7f0204a4;

        public static final int pointing_fingure_left=0x7f0204a5;

        public static final int pointing_fingure_right=0x7f0204a6;

        public static final int pop=0x7f0204a7;

        public static final int pop_up_background=0x7f0204a8;

        public static final int popup=0x7f0204a9;

        public static final int popup_button_rounded_dark=0x7f0204aa;

        public static final int popup_rounded_button=0x7f0204ab;

        public static final int popup_rounded_button1=0x7f0204ac;

        public static final int popup_rounded_button_gray=0x7f0204ad;

        public static final int popup_rounded_button_grayedout=0x7f0204ae;

        public static final int popup_tapsub=0x7f0204af;

        public static final int power_pop=0x7f0204b0;

        public static final int present=0x7f0204b1;

        public static final int prestitial_background=0x7f0204b2;

        public static final int prestitial_checkbox_normal=0x7f0204b3;

        public static final int prestitial_checkbox_selected=0x7f0204b4;

        public static final int prestitial_clickhere_normal=0x7f0204b5;

        public static final int prestitial_clickhere_selected=0x7f0204b6;

    }

}

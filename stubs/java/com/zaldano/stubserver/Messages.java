package com.zaldano.stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The LanguageResources store's texts: one per id the client asks GapiConfig.getMsgById (and the
 * server-configurable strings) for. A text is the id in words unless the code fills a
 * placeholder into it, in which case the text carries that placeholder.
 */
final class Messages {

	private static final String IDS =
			"about_feedback about_restoregame add_friends adjust_size_dialogue_message ads_removal_failed_try_again "
			+ "ads_removed_from_your_game adult_in already_user_name available billing_response_billing_unavailable "
			+ "billing_response_developer_error billing_response_error billing_response_item_already_owned "
			+ "billing_response_item_not_owned billing_response_item_unavailable billing_response_user_canceled "
			+ "bonus_package_description breed breed_mystry_lab_pushnotification_desc breed_pushnotification_desc "
			+ "breed_pushnotification_title breeding_popup_info_1 breeding_popup_reset_tank bucks bucks_fishbucks "
			+ "bucks_questionmark buy buy_fish_bucks buy_fish_coins cancel cannot_add_friend_header "
			+ "cannot_set_user_name_header cant_add_more_than change characters_must_length checking_availability click_here "
			+ "close coins current_snapshot_text dailybonus day days delete_user delete_user_from_list df_about_tap_fish "
			+ "df_rate_app_message df_tap_fish_help df_tutorial_title_1 df_tutorial_welcome_body dont_show_this_sponser "
			+ "downloading dreamfish_restore_btn_text dreamfish_restore_dialog_heading dreamfish_restore_dialog_msg "
			+ "dreamfish_restore_failed_msg earn_free_fish_bucks enter_bookmark_name_for_user enter_friend_name enter_udid "
			+ "enter_valid_name enter_your_name event1_tankfull_msg event3_breed_lab_pushnotification_desc "
			+ "fb_competition_participate_end_msg fb_competition_participate_end_title fb_competition_rating_end_msg "
			+ "fb_competition_rating_end_title fb_competition_rewards_tab_footer_msg featured finding_friend "
			+ "fish_bucks_and_helping_support_us fish_bucks_purchased fish_coins_and_helping_support_us fish_coins_purchased "
			+ "fish_popup_adult fish_popup_adult_sell_price fish_popup_age fish_popup_baby fish_popup_bred "
			+ "fish_popup_current_sell_price fish_popup_happiness fish_popup_hunger fish_popup_hunger_hungry "
			+ "fish_popup_hunger_nothungry fish_popup_hunger_starving fish_popup_left fish_popup_ready_sell fish_popup_rename "
			+ "fish_popup_teenager fish_popup_toddler foodbrick_exists foodbrick_last_for foodbrick_popup_less_than_a_min "
			+ "free free_bucks friend_list_updated friends get_random_neighbor grows_in hour hours "
			+ "iabhelper_async_operation_failed iabhelper_bad_response iabhelper_error_base iabhelper_missing_token "
			+ "iabhelper_not_setup iabhelper_remote_exception iabhelper_send_intent_failed iabhelper_unexpected_bundle_type "
			+ "iabhelper_unknown_error iabhelper_unknown_purchase_response iabhelper_user_cancelled "
			+ "iabhelper_verification_failed image_not_found inapp_sale_welcome_message invalid_bookmark invalid_entry "
			+ "invalid_friend_name invalid_username inventory inventory1 invite invite_accept_availed_msg "
			+ "invite_accept_availed_title invite_error_msg invite_submit_failure invite_submit_success level_up loading_tank "
			+ "lock_tank_sell_decoration lock_tank_sell_fish lock_tank_sell_plant maximum_distinct_decoration_message "
			+ "maximum_distinct_fish_message maximum_distinct_plant_message message_cleaning_neighbor message_feed_fish "
			+ "message_feeding_neighbor message_loading_home message_login_coins_earn_11_30 message_login_coins_earn_1_5 "
			+ "message_login_coins_earn_31 message_login_coins_earn_6_10 message_restore_game message_restore_game_acquiring "
			+ "message_restore_game_parsing message_tank_clean1 message_tank_clean2 message_tank_clean3 message_tank_full "
			+ "message_visiting_neighbor message_visiting_neighbor_done minute move move_to_tank msg_logout "
			+ "neighbor_popup_wait_message news no no_internet_connection no_limited_breedable_buy_now no_space_left_header "
			+ "no_space_left_message not_enough_bucks not_enough_coins not_found ok participation_desc_text "
			+ "participation_expiry_message participation_note_text play_on_FB please_enter_valid_bookmark post_fb_message "
			+ "prss_claim_bucks pushnotification_goal rating_improvment_detail rating_start_time_message remove remove_ads "
			+ "rename_fish_heading restore restore_illegal_game_state_on_server retry revive_fish_flush_text "
			+ "revive_fish_message revive_fish_revive_text revive_friend_fish_confirmation revive_friend_fish_older_version "
			+ "revive_friend_fish_option_finished sell sell_decoration_plant_msg_1 sell_decoration_plant_msg_2 "
			+ "sell_decoration_plant_msg_3 sell_for send_invite_description_fb send_invite_email_body "
			+ "send_invite_email_body_fb_participate send_invite_email_body_fb_rating send_invite_email_title "
			+ "send_invite_email_title_fb_participate send_invite_email_title_fb_rating send_invite_header_fb "
			+ "send_invite_sms_app_open_error send_invite_sms_body send_invite_sms_body_fb_participate "
			+ "send_invite_sms_body_fb_rating settings skip social speed_up speedup_already_adult "
			+ "speedup_notification_message spintowin store store_pannel_sell tank_limit_exceed tank_love_done "
			+ "tank_love_refused tank_new_tank_cost_message_1 tank_new_tank_cost_message_2 tank_new_tank_name "
			+ "tank_new_tank_not_enough_level_part1 tank_new_tank_not_enough_level_part2 tank_sell_adult_fish_part1 "
			+ "tank_sell_adult_fish_part2 tank_sell_adult_fish_part3 tank_sell_no_adult_fish tanks thanks_for_purchasing "
			+ "thanks_for_supporting_us tips_improving_rating training_event_breed_message_3 training_event_breed_message_4 "
			+ "training_event_breed_message_5 training_event_breed_message_6 training_event_tank_message_7 "
			+ "training_event_tank_message_8 training_event_tank_message_9 trophies trophy_unlocked "
			+ "tutorial_breeding_complete tutorial_breeding_complete_btn tutorial_breeding_speedup tutorial_buying_complete "
			+ "tutorial_buying_complete_btn tutorial_buying_tap tutorial_buying_xp tutorial_clean_complete_btn "
			+ "tutorial_clean_post_swipe tutorial_clean_swipe tutorial_cleantank_reward tutorial_continue_btn "
			+ "tutorial_exit_btn tutorial_exit_message tutorial_feed_tap tutorial_inf_complete tutorial_inf_xp "
			+ "tutorial_love_complete tutorial_love_complete_btn tutorial_love_xp tutorial_sell_complete "
			+ "tutorial_sell_complete_btn tutorial_sell_tap tutorial_sell_xp tutorial_title_10 tutorial_title_11 "
			+ "tutorial_title_12 tutorial_title_2 tutorial_title_3 tutorial_title_4 tutorial_title_5 tutorial_title_6 "
			+ "tutorial_title_7 tutorial_title_8 tutorial_title_9 tutorial_welcome_btn unable_to_connect_header "
			+ "unable_to_connect_message unable_to_download_all_resources unable_to_download_resources_retry unlocked "
			+ "unlocked_all use widget_message would_like_to_remove_ads yes you_dont_have_enough_bucks "
			+ "your_invite_accepted_msg ";

	private static final String[][] FILLED = {
			{ "speedup_notification_message", "Speed up now for %s FishBucks?" },
			{ "tutorial_breeding_complete", "Well done! Your fish bred a (x)." },
			{ "send_invite_sms_body", "Play gameName with me: gameURL (my code: referralCode)" },
			{ "send_invite_email_body", "Join me in gameName: gameURL - use my code referralCode." },
			{ "send_invite_sms_body_fb_participate", "Look at my gameName tank aquariumURL and get the game: gameURL" },
			{ "send_invite_email_body_fb_participate", "I entered my gameName tank aquariumURL in the photo competition. Play: gameURL" },
			{ "send_invite_sms_body_fb_rating", "Rate my gameName tank aquariumURL. Get the game: gameURL" },
			{ "send_invite_email_body_fb_rating", "Please rate my gameName tank aquariumURL. Play: gameURL" } };

	static final List<String[]> TEXTS = new ArrayList<String[]>();

	static {
		for (String id : IDS.trim().split(" +")) {
			String text = null;
			for (String[] f : FILLED) {
				if (f[0].equals(id)) {
					text = f[1];
				}
			}
			if (text == null) {
				String words = id.replace('_', ' ').trim();
				text = Character.toUpperCase(words.charAt(0)) + words.substring(1);
			}
			TEXTS.add(new String[] { id, text });
		}
	}
}

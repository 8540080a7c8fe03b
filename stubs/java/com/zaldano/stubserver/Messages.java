package com.zaldano.stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The LanguageResources store's texts: one per id the client asks GapiConfig.getMsgById (and the
 * server-configurable strings) for. A text is the id in words unless written out below: where the
 * code fills a placeholder into it, the text carries that placeholder, where the code builds a
 * sentence or a message from it, the text is the words it needs, and where the code has a fallback
 * text of its own for it, the text is that fallback.
 */
final class Messages {

	private static final String IDS =
			"about_feedback about_restoregame add_friends adjust_size_dialogue_message ads_removal_failed_try_again "
			+ "ads_removed_from_your_game adult_in already_user_name available billing_response_billing_unavailable "
			+ "billing_response_developer_error billing_response_error billing_response_item_already_owned "
			+ "billing_response_item_not_owned billing_response_item_unavailable billing_response_user_canceled "
			+ "bonus_package_description breed breed_mystry_lab_pushnotification_desc breed_pushnotification_desc "
			+ "breed_pushnotification_title breeding_popup_info_1 breeding_popup_reset_tank "
			+ "bubble_event_pop_notification bubble_event_wellcome_back_message bubble_event_wellcome_message "
			+ "bubbleevent_tankfull_msg bucks bucks_fishbucks "
			+ "bucks_questionmark buy buy_fish_bucks buy_fish_coins cancel cannot_add_friend_header "
			+ "cannot_set_user_name_header cant_add_more_than change characters_must_length checking_availability click_here "
			+ "close coins corrupt_game_state_message corrupt_game_state_title current_snapshot_text dailybonus day days "
			+ "deepdive_event_expire deepdive_free_superdive delete_user delete_user_from_list detail_popup_flip "
			+ "detail_popup_selling_price df_about_tap_fish "
			+ "df_rate_app_message df_tap_fish_help df_tutorial_title_1 df_tutorial_welcome_body dont_show_this_sponser "
			+ "downloading dreamfish_restore_btn_text dreamfish_restore_dialog_heading dreamfish_restore_dialog_msg "
			+ "dreamfish_restore_failed_msg earn_free_fish_bucks enter_bookmark_name_for_user enter_friend_name enter_udid "
			+ "enter_valid_name enter_your_name event1_tankfull_msg event3_breed_lab_pushnotification_desc "
			+ "event_expiry_gifting_message fb_competition_participate_end_msg fb_competition_participate_end_title "
			+ "fb_competition_rating_end_msg "
			+ "fb_competition_rating_end_title fb_competition_rewards_tab_footer_msg featured finding_friend "
			+ "fish_bucks_and_helping_support_us fish_bucks_purchased fish_coins_and_helping_support_us fish_coins_purchased "
			+ "fish_popup_adult fish_popup_adult_sell_price fish_popup_age fish_popup_baby fish_popup_bred "
			+ "fish_popup_current_sell_price fish_popup_happiness fish_popup_hunger fish_popup_hunger_hungry "
			+ "fish_popup_hunger_nothungry fish_popup_hunger_starving fish_popup_left fish_popup_ready_sell fish_popup_rename "
			+ "fish_popup_teenager fish_popup_toddler foodbrick_exists foodbrick_last_for foodbrick_popup_heading "
			+ "foodbrick_popup_less_than_a_min "
			+ "foodbrick_popup_remaining_time_heading free free_bucks friend_list_updated friends get_random_neighbor "
			+ "grows_in hour hours "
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
			+ "message_visiting_neighbor message_visiting_neighbor_done minigame_lose_string_one "
			+ "minigame_lose_string_two minigame_win_string_one minigame_win_string_two minigame_win_string_with_reward "
			+ "minute move move_to_tank msg_logout "
			+ "neighbor_popup_wait_message news no no_breedable_buy_now no_internet_connection "
			+ "no_limited_breedable_buy_now no_space_left_header "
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
			+ "training_event_breed_message_5 training_event_breed_message_6 training_event_intro_message_1 "
			+ "training_event_intro_message_2 training_event_tank_message_7 "
			+ "training_event_tank_message_8 training_event_tank_message_9 trainingevent_speedup_already_hatched "
			+ "trophies trophy_unlocked "
			+ "tutorial_breeding_complete tutorial_breeding_complete_btn tutorial_breeding_speedup tutorial_buying_complete "
			+ "tutorial_buying_complete_btn tutorial_buying_tap tutorial_buying_xp tutorial_clean_complete_btn "
			+ "tutorial_clean_post_swipe tutorial_clean_swipe tutorial_cleantank_reward tutorial_continue_btn "
			+ "tutorial_exit_btn tutorial_exit_message tutorial_feed_tap tutorial_inf_complete tutorial_inf_xp "
			+ "tutorial_love_complete tutorial_love_complete_btn tutorial_love_xp tutorial_popup_continue "
			+ "tutorial_popup_heading tutorial_popup_message1 tutorial_popup_message2 tutorial_popup_message3 "
			+ "tutorial_popup_message4 tutorial_popup_message5 tutorial_popup_message6 tutorial_popup_message7 "
			+ "tutorial_popup_message8 tutorial_popup_message9 tutorial_sell_complete "
			+ "tutorial_sell_complete_btn tutorial_sell_tap tutorial_sell_xp tutorial_title_10 tutorial_title_11 "
			+ "tutorial_title_12 tutorial_title_2 tutorial_title_3 tutorial_title_4 tutorial_title_5 tutorial_title_6 "
			+ "tutorial_title_7 tutorial_title_8 tutorial_title_9 tutorial_welcome_btn unable_to_connect_header "
			+ "unable_to_connect_message unable_to_download_all_resources unable_to_download_resources_retry unlocked "
			+ "unlocked_all use widget_message would_like_to_remove_ads yes you_dont_have_enough_bucks "
			+ "your_invite_accepted_msg ";

	private static final String[][] WRITTEN = {
			{ "speedup_notification_message", "Speed up now for %s FishBucks?" },
			// (x) is the bucks reward, (X) the coins reward
			{ "tutorial_breeding_complete", "Tutorial done! You earned (x) FishBucks and (X) coins." },
			{ "send_invite_sms_body", "Play gameName with me: gameURL (my code: referralCode)" },
			{ "send_invite_email_body", "Join me in gameName: gameURL - use my code referralCode." },
			{ "send_invite_sms_body_fb_participate", "Look at my gameName tank aquariumURL and get the game: gameURL" },
			{ "send_invite_email_body_fb_participate", "I entered my gameName tank aquariumURL in the photo competition. Play: gameURL" },
			{ "send_invite_sms_body_fb_rating", "Rate my gameName tank aquariumURL. Get the game: gameURL" },
			{ "send_invite_email_body_fb_rating", "Please rate my gameName tank aquariumURL. Play: gameURL" },
			// "bubble fish z" becomes the fish's name
			{ "bubbleevent_tankfull_msg", "You earned bubble fish z. Your tanks are full, so it went to your inventory." },
			// a backslash and n become a line break
			{ "bubble_event_wellcome_message", "Welcome to the Bubble Fish event!\\nCare for your bubble fish and pop it for rewards." },
			{ "bubble_event_wellcome_back_message", "Your fish is blinking,ready for popping!" },
			// a notice's title, and lower-cased in "Hurry and ... before the event expires!"
			{ "bubble_event_pop_notification", "Pop your bubble fish" },
			{ "breed_mystry_lab_pushnotification_desc", "Offspring(s) in Mystery Tank(s) are Ready." },
			{ "breed_pushnotification_desc", "Offspring(s) in Breeding Tank(s) are Ready." },
			{ "breed_pushnotification_title", "Congratulations !!" },
			{ "corrupt_game_state_message", "The saved game is damaged." },
			{ "corrupt_game_state_title", "Damaged game" },
			{ "deepdive_event_expire", "The event has ended." },
			{ "deepdive_free_superdive", "You have a free super dive. Use it now?" },
			{ "detail_popup_flip", "Flip" },
			{ "detail_popup_selling_price", "Selling price:" },
			{ "df_rate_app_message", "Enjoying DreamFish? Please rate us with 5 Stars in the Android Market! Thanks for supporting!" },
			{ "event3_breed_lab_pushnotification_desc", "Offspring(s) in training Breeding Tank(s) are Ready." },
			{ "event_expiry_gifting_message", "The event has ended. Your unclaimed rewards come to you as gifts." },
			{ "foodbrick_popup_heading", "Food Brick" },
			{ "foodbrick_popup_remaining_time_heading", "Time left:" },
			{ "free_bucks", "Free Bucks" },
			{ "invite", "Invites" },
			// the puzzle's end: the win's or the loss's text over the line telling why no reward came;
			// a new best reads "<with reward> <item name>."
			{ "minigame_win_string_one", "You solved the puzzle!" },
			{ "minigame_win_string_two", "Beat your best score to win a reward." },
			{ "minigame_lose_string_one", "Time is up!" },
			{ "minigame_lose_string_two", "Solve it in time to win a reward." },
			{ "minigame_win_string_with_reward", "New best score! Your reward:" },
			{ "msg_logout", "You are now logging out of your Facebook DreamFish game on this device. If you want to access this game, please login with the same Facebook account." },
			{ "no_breedable_buy_now", "You have no fish that can breed. Buy some now!" },
			{ "play_on_FB", "Play On" },
			{ "pushnotification_goal", "Event goal is achieved you can claim your rewards." },
			{ "training_event_intro_message_1", "Welcome to the training event! Breed the event's fish to win prizes." },
			{ "training_event_intro_message_2", "These two fish are the parents. Tap Next to breed them." },
			{ "trainingevent_speedup_already_hatched", "This egg has already hatched." },
			// the tips' heading is followed by the page number
			{ "tutorial_popup_heading", "Tip" },
			{ "tutorial_popup_continue", "Continue" },
			{ "tutorial_popup_message1", "Tap the food, then the tank, to feed your fish." },
			{ "tutorial_popup_message2", "Swipe the glass to clean your tank." },
			{ "tutorial_popup_message3", "Buy fish, plants and decorations in the store." },
			{ "tutorial_popup_message4", "Tap a fish to see how it is doing." },
			{ "tutorial_popup_message9", "Adult fish can breed in the breeding lab." },
			{ "tutorial_popup_message5", "Sell grown fish for coins." },
			{ "tutorial_popup_message6", "Visit your neighbours to feed their fish." },
			{ "tutorial_popup_message7", "Level up to unlock new fish and tanks." },
			{ "tutorial_popup_message8", "That is all. Have fun with your fish!" } };

	static final List<String[]> TEXTS = new ArrayList<String[]>();

	static {
		for (String id : IDS.trim().split(" +")) {
			String text = null;
			for (String[] f : WRITTEN) {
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

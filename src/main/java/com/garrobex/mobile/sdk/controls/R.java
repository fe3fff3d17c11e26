package com.garrobex.mobile.sdk.controls;

public final class R {

	public static final class anim {

		public static final int slide_in_from_bottom = 2130771980;
		public static final int slide_out_to_bottom = 2130771981;

	}

	public static final class attr {

		public static final int accentColor = 2130903040;

		public static final int mainColor = 2130903332;

	}

	public static final class color {

		public static final int content_ad_text_color = 2131034212;

		public static final int default_accent_color = 2131034222;

		public static final int default_ad_accent_color = 2131034223;

		public static final int default_main_color = 2131034224;

		public static final int failed_track_title_color = 2131034233;

		public static final int track_title_color = 2131034312;

		public static final int tracks_header_color = 2131034313;

	}

	public static final class dimen {

		public static final int ad_controls_height = 2131099725;

		public static final int ad_controls_width = 2131099726;

		public static final int ad_mark_radius = 2131099727;

		public static final int ad_seekbar_right_mar = 2131099728;

		public static final int ad_skip_right_margin = 2131099729;

		public static final int ad_time_left_bottom_pad = 2131099730;

		public static final int ad_time_left_horizontal_mar = 2131099731;

		public static final int ad_time_left_right_pad = 2131099732;

		public static final int ad_time_left_text_size = 2131099733;

		public static final int ad_title_bottom_pad = 2131099734;

		public static final int ad_title_text_size = 2131099735;

		public static final int cast_button_size = 2131099746;

		public static final int controls_padding = 2131099770;

		public static final int progressbar_size = 2131099807;

		public static final int seekbar_bottom_padding = 2131099808;

		public static final int seeker_height = 2131099809;

		public static final int thumb_size = 2131099821;

		public static final int title_height = 2131099822;

	}

	public static final class drawable {

		public static final int ad_loading_animation = 2131165268;

		public static final int ad_seeker = 2131165269;

		public static final int button_10sec = 2131165287;

		public static final int button_back = 2131165288;

		public static final int button_forward = 2131165289;

		public static final int content_ad_button_background = 2131165335;

		public static final int dr_pause = 2131165337;

		public static final int dr_play = 2131165338;

		public static final int dr_replay = 2131165339;

		public static final int dr_tracks = 2131165340;

		public static final int ic_10sec = 2131165379;

		public static final int ic_10sec_on = 2131165380;

		public static final int ic_360_compass_body = 2131165381;

		public static final int ic_360_compass_direction = 2131165382;

		public static final int ic_ad_close = 2131165383;

		public static final int ic_ad_loading = 2131165384;

		public static final int ic_ad_pause = 2131165385;

		public static final int ic_ad_play = 2131165386;

		public static final int ic_ad_seekbar_full = 2131165387;

		public static final int ic_ad_seekbar_played = 2131165388;

		public static final int ic_back = 2131165389;

		public static final int ic_back_on = 2131165390;

		public static final int ic_forward = 2131165391;

		public static final int ic_forward_on = 2131165392;

		public static final int ic_halo = 2131165393;

		public static final int ic_link = 2131165394;

		public static final int ic_loading = 2131165395;

		public static final int ic_pause = 2131165396;

		public static final int ic_pause_holo = 2131165397;

		public static final int ic_play = 2131165398;

		public static final int ic_play_holo = 2131165399;

		public static final int ic_replay = 2131165400;

		public static final int ic_replay_holo = 2131165401;

		public static final int ic_skip_narrow = 2131165402;

		public static final int ic_skip_wide = 2131165403;

		public static final int ic_thumb = 2131165404;

		public static final int ic_thumbseek = 2131165405;

		public static final int ic_thumbseek_background = 2131165406;

		public static final int ic_track_selected = 2131165407;

		public static final int ic_tracks = 2131165408;

		public static final int ic_tracks_close = 2131165409;

		public static final int ic_tracks_on = 2131165410;

		public static final int ic_tracks_on_halo = 2131165411;

		public static final int live_indicator = 2131165422;

		public static final int loading_animation = 2131165423;

		public static final int seeker = 2131165446;

		public static final int skip_background_narrow = 2131165456;

		public static final int skip_background_wide = 2131165457;

	}

	public static final class id {

		public static final int bottom_controls = 2131230815;

		public static final int cast_placeholder = 2131230842;

		public static final int clickthrough_close = 2131230850;

		public static final int clickthrough_container = 2131230851;

		public static final int compass_container = 2131230867;

		public static final int compass_view = 2131230868;

		public static final int controls_container = 2131230874;

		public static final int current_time = 2131230875;

		public static final int duration = 2131230899;

		public static final int forward_seek_button = 2131230944;

		public static final int live_indicator = 2131231005;

		public static final int next_button = 2131231031;

		public static final int pause_button = 2131231047;

		public static final int play_button = 2131231050;

		public static final int prev_button = 2131231054;

		public static final int progressbar = 2131231063;

		public static final int replay_button = 2131231073;

		public static final int seekbar = 2131231131;

		public static final int seekbar_container = 2131231132;

		public static final int side_panel = 2131231138;

		public static final int skip_button = 2131231140;

		public static final int thumbnail = 2131231206;

		public static final int title_view = 2131231213;

		public static final int track_check_image = 2131231217;

		public static final int track_divider = 2131231218;

		public static final int track_title = 2131231219;

		public static final int tracks_button = 2131231220;

		public static final int web_view = 2131231272;

		public static final int advertisement_button = 2131230798;

		public static final int backward_seek_button = 2131230808;

		public static final int ad_marks = 2131230788;

		public static final int ad_pause_button = 2131230789;

		public static final int ad_play_button = 2131230790;

		public static final int ad_progress_bar = 2131230791;

		public static final int ad_seekbar = 2131230792;

		public static final int ad_time_left = 2131230793;

		public static final int ad_title = 2131230794;

		public static final int prev_next_container = 2131231055;
	}

	public static final class layout {

		public static final int ad_controls_view = 2131361833;

		public static final int content_controls_view = 2131361848;

		public static final int target_url_activity = 2131361902;

		public static final int track_item_view = 2131361914;
	}

	public static final class string {

		public static final int advertisement = 2131558448;

		public static final int audio_tracks_title = 2131558470;

		public static final int compas = 2131558521;

		public static final int disabled_skip_advertisement = 2131558523;

		public static final int in = 2131558570;

		public static final int live = 2131558571;

		public static final int live_indicator = 2131558572;

		public static final int next_video = 2131558573;

		public static final int open_advertisement_link = 2131558574;

		public static final int pause_advertisement = 2131558575;

		public static final int pause_video = 2131558576;

		public static final int play_advertisement = 2131558577;

		public static final int play_video = 2131558578;

		public static final int previous_video = 2131558579;

		public static final int replay_video = 2131558581;

		public static final int sec_10_back = 2131558590;

		public static final int sec_10_forward = 2131558591;

		public static final int skip = 2131558592;

		public static final int skip_advertisement = 2131558593;

		public static final int text_tracks_title = 2131558634;

		public static final int time = 2131558635;

		public static final int track_close_title = 2131558636;

		public static final int tracks = 2131558637;

	}

	public static final class style {

		public static final int AdControl = 2131623936;

		public static final int AdControlButton = 2131623937;

		public static final int AdControlProgressBar = 2131623938;

		public static final int ControlButton = 2131624113;

		public static final int ControlToggleButton = 2131624114;

		public static final int TracksDialogAnimation = 2131624244;

	}

	public static final class styleable {

		public static final int[] AdControlsView = { 2130903040, 2130903332 };

		public static final int AdControlsView_accentColor = 0;

		public static final int AdControlsView_mainColor = 1;

		public static final int[] ContentControlsView = { 2130903040, 2130903332 };

		public static final int ContentControlsView_accentColor = 0;

		public static final int ContentControlsView_mainColor = 1;

		public static final int[] TintableImageButton = { 2130903040, 2130903332 };

		public static final int TintableImageButton_accentColor = 0;

		public static final int TintableImageButton_mainColor = 1;
	}
}

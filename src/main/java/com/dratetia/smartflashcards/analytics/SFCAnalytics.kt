/*
 * Holds the fixed strings used for analytics: parameter keys, event names, categories, actions, a
 * few values, purchase types and screen names, grouped by role in one object with no state or
 * methods. Every member is a const val String, so the compiler copies each value into the code
 * that reads it, and a changed value only reaches callers that are compiled again. Most event and
 * key strings are lower snake case, while categories, actions and screen names are mostly Title
 * Case words with spaces. Several names hold the same string, so editing one leaves the others
 * unchanged, and anything that matches on the text cannot tell those names apart.
 */
package com.dratetia.smartflashcards.analytics

/**
 * This class is used to keep tags for each events,Category,values etc.
 */

object SFCAnalytics {
    // Analytics Keys
    const val KEY_EVENT_CATEGORY = "event_category"
    /**
     * These three keys are the only ones with the event_ prefix and are separate from the plain
     * keys further down, such as KEY_CATEGORY, which hold different strings.
     */
    const val KEY_EVENT_ACTION = "event_action"
    const val KEY_EVENT_LABEL = "event_label"
    /**
     * KEY_SCREEN_VIEW is "screen_view" while EVENT_SCREEN_VIEW is "screenView", so the two are
     * different strings even though the names match.
     */
    const val KEY_SCREEN_VIEW = "screen_view"

    /**
     * The path keys are distinct from KEY_DECK_ID and KEY_CARD_ID below; a deck id and a deck path
     * are logged under different names.
     */
    const val KEY_DECK_PATH = "deck_path"
    const val KEY_CARD_PATH = "card_path"
    const val KEY_DATE_ADDED_PATH = "date_added_path"
    const val KEY_CARD_CREATION_PATH = "card_creation_path"

    // Analytics Events
    const val EVENT_CATEGORY_SELECT = "select_category"
    /**
     * Event values mostly match their constant names with the EVENT_ prefix dropped and
     * lowercased, which helps when tracing a logged name back to code; the exceptions are noted
     * where they occur.
     */
    const val EVENT_CATEGORY_SEARCH = "search_category"
    const val EVENT_DECK_SELECT = "deck_select"
    const val EVENT_DECK_DELETE = "deck_delete"
    const val EVENT_DECK_DELETE_NEW = "deck_delete_new"
    const val EVENT_CARD_EDIT_SAVE = "card_edit_save"
    const val EVENT_CARD_DELETE_SAVE = "card_delete_save"
    /**
     * The four expand and review events drop the card_ part of their constant names, so their
     * logged values begin with correct_ or incorrect_.
     */
    const val EVENT_CARD_CORRECT_EXPANDED = "correct_expanded"
    const val EVENT_CARD_CORRECT_REVIEWED = "correct_reviewed"
    const val EVENT_CARD_INCORRECT_EXPANDED = "incorrect_expanded"
    const val EVENT_CARD_INCORRECT_REVIEWED = "incorrect_reviewed"
    const val EVENT_PRACTICE_NOW_CLICK = "practice_now_click"
    const val EVENT_PRACTICE_SESSION = "practice_session"
    const val EVENT_PRACTICE_SUMMARY = "practice_summary"
    const val EVENT_USER_LOGIN = "user_login"
    const val EVENT_SET_EXAM_DATE_AND_TIME = "set_exam_date_and_time"
    const val EVENT_ADD_EXAM_DATE = "add_exam_date"
    const val EVENT_FIND_MORE_DECKS = "find_more_decks"
    const val EVENT_FILE_UPLOAD = "file_upload"
    const val EVENT_MANUAL_CARD_CREATE = "manual_card_create"
    const val EVENT_MULTIPLE_CARD_CREATE = "multiple_card_create"
    const val EVENT_OPEN_NOTIFICATIONS = "open_notifications"
    const val EVENT_ENABLE_NOTIFICATIONS = "enable_notifications"
    /**
     * This is the one camelCase event value in the group, so it does not follow the snake case
     * pattern of its neighbours.
     */
    const val EVENT_SCREEN_VIEW = "screenView"
    const val EVENT_SESSION_PROGRESS = "session_progress"
    const val EVENT_CARD_COMPLETE = "card_complete"
    const val EVENT_DECK_SEEN = "deck_seen"
    const val EVENT_CARD_SEEN = "card_seen"
    const val EVENT_DECK_ARCHIVE = "deck_archive"
    const val EVENT_DECK_RESTORE = "deck_restore"
    const val EVENT_CARD_DELETE = "card_delete"
    const val EVENT_CARD_ARCHIVE = "card_archive"
    const val EVENT_ARCHIVE_CARD_PREVIEW = "archive_card_preview"
    /**
     * The logged values for the matching game events use the short prefix mg_, so a search for
     * matching_game in logged data will not find them.
     */
    const val EVENT_MATCHING_GAME_SUMMARY = "mg_summary"
    const val EVENT_MATCHING_GAME_CLICK = "mg_click"
    const val EVENT_PURCHASE_ATTEMPT = "purchase_attempt"
    const val EVENT_AUTO_CARD_CREATE_HIGHTLIGHT = "auto_card_create_highlight"
    const val EVENT_AUTO_CARD_CREATE_UPLOAD = "auto_card_create_upload"
    const val EVENT_PURCHASE_EXPERT_DECK = "purchase_expert_deck"
    const val EVENT_PURCHASE_BUNDLE = "purchase_bundle"
    const val EVENT_WELCOME_TUTORIAL_PAGE_VIEW = "welcome_tutorial_page_view"
    /**
     * The value carries a press_ prefix that the constant name lacks, unlike
     * EVENT_SKIP_WELCOME_TUTORIAL just below, whose value matches its name.
     */
    const val EVENT_DONE_WELCOME_TUTORIAL = "press_done_welcome_tutorial"
    const val EVENT_SKIP_WELCOME_TUTORIAL = "skip_welcome_tutorial"
    const val EVENT_NOTIFY_ME_TOGGLE = "notify_me_toggle"
    const val EVENT_API_TRACKING = "api_tracking"
    const val EVENT_PRACTICE_END = "practice_end"
    const val EVENT_TIME_IN_SUMMARY = "time_in_summary"
    const val EVENT_BROWSE_MORE_DECKS = "browse_more_decks"
    /**
     * The three coins tracker events put coins_tracker first in their values, while the constant
     * names put it last or leave it out, as EVENT_APPLY_SKIN does.
     */
    const val EVENT_OPEN_COINS_TRACKER = "coins_tracker_open"
    const val EVENT_VIEW_REDEEM_COINS_TRACKER = "coins_tracker_view_redeem"
    const val EVENT_APPLY_SKIN = "coins_tracker_apply_skin"
    const val EVENT_BUY_NEW_DECKS = "buy_new_decks"
    const val EVENT_BUNDLE_PURCHASE_GAMIFICATION = "bundle_purchase_gamification"
    const val EVENT_EXPERT_DECK_PURCHASE_GAMIFICATION = "expert_deck_purchase_gamification"

    // Analytics Keys
    const val KEY_CATEGORY = "category"
    const val KEY_DECK_ID = "deck_id"
    const val KEY_DECK_CATEGORY = "deck_category"
    const val KEY_DECK_TITLE = "deck_title"
    const val KEY_DECK_AUTHOR = "deck_author"
    const val KEY_DECK_TYPE = "deck_type"
    const val KEY_CARD_ID = "card_id"
    const val KEY_CARD_CONTENT = "card_content"
    const val KEY_CARD_FORMAT = "card_format"
    const val KEY_CARD_TYPE = "card_type"
    const val KEY_MODE = "mode"
    const val KEY_COINS_EARNED = "coins_earned"
    const val KEY_LOGIN_STATUS = "login_status"
    const val KEY_EXAM_DATE = "exam_date"
    /**
     * Several count keys below spell out no_of_ in full, while KEY_NO_ANSWERED_CORRECTLY and
     * KEY_NO_ANSWERED_INCORRECTLY shorten their values to cards_ans_.
     */
    const val KEY_NO_CREATION_SESSIONS = "no_of_creation_sessions"
    const val KEY_NO_OF_CARDS_CREATED = "no_of_cards_created"
    const val KEY_FILE_TYPE = "file_type"
    const val KEY_NOTIFY_STATE = "notif_state"
    const val KEY_TIME_SPENT = "time_spent"
    const val KEY_DECK_STATE = "deck_state"
    const val KEY_AUTHOR = "author"
    const val KEY_PROGRESS_STATE = "progress_state"
    const val KEY_USER_ID = "user_id"
    const val KEY_SOURCE = "source"
    const val KEY_REQUEST_TYPE = "request_type"
    const val KEY_REQUEST_URL = "request_url"
    const val KEY_RESPONSE_STATE = "response_state"
    const val KEY_NO_OF_STUDY_SESSIONS = "no_of_study_sessions"
    const val KEY_NO_OF_CARDS_ANSWERED = "no_of_cards_answered"
    const val KEY_ANSWERED_STATUS = "answered_status"
    const val KEY_REQUEST_SERVICE = "request_service"
    const val KEY_COINS_EARNED_TODAY = "coins_earned_today"
    const val KEY_COINS_EARNED_TOTAL = "total_coins_earned"
    const val KEY_ACCESSIBILITY_MODE = "accessibility_mode"
    const val KEY_NO_ANSWERED_INCORRECTLY = "cards_ans_incorrectly"
    const val KEY_NO_ANSWERED_CORRECTLY = "cards_ans_correctly"
    const val KEY_CARD_COUNT = "card_count"
    /**
     * The value is just "keyword", without any search prefix.
     */
    const val KEY_SEARCH_KEYWORD = "keyword"
    const val KEY_BUNDLE_ID = "bundle_id"
    const val KEY_BUNDLE_TITLE = "bundle_title"
    const val KEY_PRICE = "price"
    const val KEY_PURCHASE_TYPE = "purchase_type"
    const val KEY_PURCHASE_ID = "purchase_id"
    const val KEY_SKIN_NAME = "skin_name"
    const val KEY_COIN_COST = "coin_cost"
    const val KEY_EXPERT_STATE = "expert_state"
    const val KEY_ENV = "env"
    const val KEY_PAGE_INDEX = "page_index"
    const val KEY_PRODUCT_MODULE_ID = "product_module_id"
    /**
     * The value reads "redirect_from", not the redirected form of the constant name.
     */
    const val KEY_REDIRECTED_FROM = "redirect_from"
    const val KEY_PRODUCT_MODULE_NAME = "product_module_name"
    const val KEY_USER_TIME_ZONE_LOCAL_TIME = "user_time_zone_local_time"
    const val KEY_USER_TIME_ZONE_OFFSET_NUM = "user_time_zone_offset_num"
    const val KEY_TIME_STAMP = "time_stamp"

    // Analytics Values
    const val VAL_LOGIN_SUCCESS = "success"
    /**
     * These outcome strings are lowercase, unlike the Title Case categories and actions around
     * them.
     */
    const val VAL_LOGIN_FAILED = "failed"

    /**
     * ACTION_API_CALL and CATEGORY_API sit outside the Action and Category groups but follow their
     * Title Case style.
     */
    const val ACTION_API_CALL = "Network Call"

    const val CATEGORY_API = "API"

    // Analytics Category
    const val CATEGORY_DECK_STORE = "Deck Store"
    const val CATEGORY_APP_NOTIFICATIONS = "App Notifications"
    const val CATEGORY_DECK_ACTIONS = "Deck Actions"
    const val CATEGORY_ARCHIVE = "Archive"
    const val CATEGORY_CARD_ACTIONS = "Card Actions"
    const val CATEGORY_PRACTICE_NOW = "Practice Now"
    const val CATEGORY_LOGIN = "Login"
    /**
     * Holds the same string, "App Notifications", as CATEGORY_APP_NOTIFICATIONS, so both names log
     * the same category.
     */
    const val CATEGORY_APP_NOTIFIACATIONS = "App Notifications"
    const val CATEGORY_APP_OPERATION = "App Operation"
    const val CATEGORY_PROGRESS = "Progress"
    const val CATEGORY_MATCHING_GAME = "Matching Game"
    const val CATEGORY_COINS_TRACKER = "Coins Tracker"
    const val CATEGORY_WELCOME_TUTORIAL = "Welcome Tutorial"
    /**
     * VIEW_TAB and VIEW_EXPERT_DECKS sit in the category group; VIEW_EXPERT_DECKS holds the same
     * string as SCREEN_EXPERT_DECKS_VIEW.
     */
    const val VIEW_TAB = "Tab View"
    const val VIEW_EXPERT_DECKS = "Expert Decks Home View"

    // Analytics Action
    const val ACTION_CATEGORY_SELECT = "Select Category"
    const val ACTION_CATEGORY_SEARCH = "Search Category Decks"
    const val ACTION_DECK_SEEN = "Deck Seen"
    const val ACTION_CARD_SEEN = "Card Seen"
    const val ACTION_DECK_SELECT = "Deck Select"
    const val ACTION_DECK_DELETE = "Deck Delete"
    /**
     * The value is "Set Exam Date and Time", the same wording as EVENT_SET_EXAM_DATE_AND_TIME, not
     * a deck creation label.
     */
    const val ACTION_CREATE_DECK = "Set Exam Date and Time"
    const val ACTION_ADD_EXAM_DATE = "Add Exam Date"
    const val ACTION_CARD_EDIT = "Card Edit Save"
    /**
     * The value is "Card Archive", equal to ACTION_ARCHIVE_CARD, while ACTION_DELETE_CARD holds
     * "Delete Card". A receiver cannot tell ACTION_CARD_DELETE from ACTION_ARCHIVE_CARD.
     */
    const val ACTION_CARD_DELETE = "Card Archive"
    const val ACTION_CORRECT_CARD_EXPAND = "Correct Card Expand"
    const val ACTION_INCORRECT_CARD_EXPAND = "Incorrect Card Expand"
    const val ACTION_CORRECT_CARD_REVIEW = "Correct Card Review"
    const val ACTION_INCORRECT_CARD_REVIEW = "Incorrect Card Review"
    const val ACTION_PRACTICE_NOW_CLICK = "Practice Now Click"
    const val ACTION_PRACTICE_SESSION = "Practice Session"
    const val ACTION_PRACTICE_END = "Practice End"
    const val ACTION_USER_LOGIN = "User Login"
    const val ACTION_MANUAL_CARD_CREATE = "Manual Card Create"
    const val ACTION_MULTIPLE_CARD_CREATE = "Multiple Card Create"
    const val ACTION_CARD_COMPLETE = "Card Complete"
    const val ACTION_DELETE_DECK = "Delete Deck"
    const val ACTION_DELETE_CARD = "Delete Card"
    const val ACTION_ARCHIVE_DECK = "Archive Deck"
    const val ACTION_RESTORE_DECK = "Restore Deck"
    const val ACTION_ARCHIVE_CARD = "Card Archive"
    const val ACTION_UNARCHIVE_CARD = "Card Unarchive"
    /**
     * Only the launch part of the name appears in the value, which is "Launch Via Notification".
     */
    const val ACTION_NOTIFICATION_APPEARSLAUNCH_VIA_NOTIFICATION = "Launch Via Notification"
    const val ACTION_IGNORE_NOTIFICATION = "Ignore Notification"
    const val ACTION_DISMISS_NOTIFOCATION = "Dismiss Notification"
    const val ACTION_NOTIFY_ME_TOGGLE = "Notify Me Toggle"
    const val ACTION_SESSION_PROGRESS = "Session Progress"
    /**
     * The value is "Summary Screen", not "Practice Summary", so logged data shows it under that
     * label.
     */
    const val ACTION_PRACTICE_SUMMARY = "Summary Screen"
    const val ACTION_MATCHING_GAME_SUMMARY = "Matching Game Summary"
    const val ACTION_MATCHING_GAME_CLICK = "Matching Game Click"
    const val ACTION_TIME_SPENT_CARD_EDIT = "Time Spent Card Edit"
    const val ACTION_BROWSE_MORE_DECKS = "Browse Decks"
    const val ACTION_ARCHIVE_CARD_PREVIEW = "Archive Card Preview"
    const val ACTION_PURCHASE = "Purchase"
    const val ACTION_BUY_NEW_DECKS = "Buy New Decks"
    const val ACTION_PURCHASE_EXPERT_DECK = "Purchase Expert Deck"
    const val ACTION_PURCHASE_BUNDLE = "Purchase Bundle"
    const val ACTION_AUTO_CARD_CREATE = "Auto Card Create"
    const val ACTION_AUTO_CARD_CREATE_HIGHLIGHT = "Auto Card Create Highlight"
    const val ACTION_AUTO_CARD_CREATE_UPLOAD = "Auto Card Create Upload"
    const val ACTION_WELCOME_TUTORIAL_PAGE_VIEW = "Welcome Tutorial Page View"
    const val ACTION_SKIP_WELCOME_TUTORIAL = "Press Skip Welcome Tutorial"
    const val ACTION_DONE_WELCOME_TUTORIAL = "Press Done Welcome Tutorial"
    const val ACTION_TIME_SPENT_SUMARY = "Time Spent with Summary"
    const val ACTION_SEARCH_EXPERT_DECKS = "Search Expert Decks"
    /**
     * The lowercase t in "Open tracker" matters wherever values are compared, because Kotlin
     * String equality is case sensitive.
     */
    const val ACTION_OPEN_COINS_TRACKER = "Open tracker"
    const val ACTION_VIEW_REDEEM_COINS_TRACKER = "View Redeem Options"
    const val ACTION_APPLY_SKIN = "Apply Skin"
    const val ACTION_BUNDLE_PURCHASE_GAMIFICATION = "Bundle Purchase"
    const val ACTION_EXPERT_DECK_PURCHASE_GAMIFICATION = "Expert Deck Purchase"

    /**
     * These two Title Case strings give the kind of item bought, a bundle or a single deck.
     */
    const val PURCHASE_TYPE_BUNDLE = "Bundle"
    const val PURCHASE_TYPE_DECK = "Deck"

    // Analytics Screen Name
    const val SCREEN_LOGIN_VIEW = "Login View"
    const val SCREEN_VIEW_CARDS_VIEW = "View Cards View"
    const val SCREEN_DECK_CREATE_VIEW = "Deck Create View"
    const val SCREEN_COPY_TO_VIEW = "Copy To View"
    /**
     * The lowercase word list in "Cards list View" is part of the exact value.
     */
    const val SCREEN_CARDS_LIST_VIEW = "Cards list View"
    const val SCREEN_PRACTICE_VIEW = "Practice View"
    const val SCREEN_CARDS_MANUAL_EDIT_VIEW = "Edit Manual Cards View"
    const val SCREEN_CARDS_AUTO_EDIT_VIEW = "Edit Auto Cards View"
    const val SCREEN_MY_DECKS_VIEW = "My Decks Home View"
    const val SCREEN_ARCHIVE_DECKS_VIEW = "Archive Deck Home View"
    const val SCREEN_EXPERT_DECKS_VIEW = "Expert Decks Home View"
    /**
     * SCREEN_BROWSE_VIEW holds "Expert Deck Store View", which differs from the value of
     * SCREEN_EXPERT_DECKS_VIEW, so the two screens are logged separately.
     */
    const val SCREEN_BROWSE_VIEW = "Expert Deck Store View"
    const val SCREEN_DECK_VIEW = "Deck Dashboard View"
    const val SCREEN_CREATE_MANUAL_CARDS_VIEW = "Create Manual Cards View"
    const val SCREEN_FILE_UPLOAD_VIEW = "File Upload View"
    const val SCREEN_ARCHIVE_CARD_PREVIEW = "Archive Card Preview Screen"
    const val SCREEN_CREATE_MULTIPLE_CARDS_CREATION_VIEW = "Create Multiple Cards View"
    const val SCREEN_SUMMARY_VIEW = "Summary View"
    const val SCREEN_SUMMARY_REVIEW_VIEW = "Summary Review View"
    const val SCREEN_SETTINGS_VIEW = "Settings View"
    const val SCREEN_FEEDBACK_VIEW = "Feedback View"
    const val SCREEN_NOTIFICATION_SETTINGS = "Notification Settings View"
    const val SCREEN_MATCHING_GAME_VIEW = "Matching Game View"
    const val SCREEN_VIEW_MATCHING_GAME_SUMMARY_VIEW = "Matching Game Summary View"
    const val SCREEN_PURCHASE_DECK_VIEW = "Purchase Deck View"
    const val SCREEN_VIEW_SKIN_REDEEM = "Skin Redeem View"
    const val SCREEN_PURCHASE_BUNDLE_VIEW = "Purchase Bundle View"
    const val SCREEN_WELCOME_VIEW = "Welcome Tutorial View"
    /**
     * The value lacks the View suffix that most screen names have and equals
     * CATEGORY_COINS_TRACKER.
     */
    const val SCREEN_VIEW_COINS_TRACKER = "Coins Tracker"
    const val SCREEN_SEARCH_EXPERT_DECK_VIEW = "Search Expert Deck View"
    /**
     * The value names the result screen, "Skin Applied View", not the act of applying the skin to
     * a deck.
     */
    const val SCREEN_APPLY_SKIN_TO_DECK = "Skin Applied View"
}

/*
 * Collects layout resource ids into static constants grouped by screen: startup and top-level
 * activities, home cells and lists, content landing pages, login and profile forms, storage
 * management and certificates. Names mix camelCase, snake_case and upper case, and each points at
 * exactly one R.layout entry.
 */
package com.obvotec.mileren.mileren;

/**
 * Layout resource ids, under the names the screens and adapters use.
 */
public final class LayoutIds
{
    public static final int activityStartup = R.layout.activity_startup;
    public static final int fragmentStartupOne = R.layout.fragment_startup_one;
    public static final int fragmentStartupTwo = R.layout.fragment_startup_two;
    public static final int activity_home = R.layout.activity_home;
    public static final int activity_home_tiles = R.layout.activity_home_tiles;
    public static final int activity_html = R.layout.activity_html;
    public static final int activity_manage_storage = R.layout.activity_manage_storage;
    public static final int activityPdfViewer = R.layout.activity_pdf_viewer;
    public static final int progressBar = R.layout.progress_bar;

    /**
     * Layouts for the home screen's rows and cells; detailCell, titleCell and listCell share their
     * names with the tile types detail-cell, title-cell and list-cell.
     */
    public static final int headerCell = R.layout.header_cell;
    public static final int detailCell = R.layout.detail_cell;
    public static final int titleCell = R.layout.title_cell;
    public static final int listCell = R.layout.list_cell;
    public static final int detailsEntry = R.layout.details_entry;
    public static final int fragmentTileDetail = R.layout.fragment_tile_detail;
    /**
     * HorizontalItemAdapter inflates this for each card in a home section's row and looks up the
     * ANNOUNCEMENT_IMAGE, CONTENT_TITLE and CONTENT_DETAIL views inside it.
     */
    public static final int ANNOUNCEMENT_LIST_ITEM = R.layout.announcement_list_item;
    public static final int fragment_search = R.layout.fragment_search;
    public static final int notificationBottomSheet = R.layout.notification_bottom_sheet;

    /**
     * Landing and item layouts for each kind of content: files, video, audio, events, course
     * sessions, downloads, images, forums, the chat bot and tasks.
     */
    public static final int FILE_LANDING = R.layout.fragment_file_landing;
    public static final int fragment_video_landing = R.layout.fragment_video_landing;
    public static final int fragmentAudioLanding = R.layout.fragment_audio_landing;
    public static final int eventItem = R.layout.fragment_event_item;
    public static final int COURSE_SESSION = R.layout.course_session;
    public static final int contentItem = R.layout.content_item;
    public static final int fragmentDownloadItem = R.layout.fragment_download_item;
    public static final int fragment_image = R.layout.fragment_image;
    public static final int fragment_forum = R.layout.fragment_forum;
    public static final int fragmentChatBot = R.layout.fragment_chat_bot;
    public static final int task_item_layout = R.layout.task_item_layout;
    public static final int task_attachment_layout = R.layout.task_attachment_layout;

    /**
     * Layouts for the login, registration result, password reset and profile flows, and for the
     * single- and multiple-selection dialogs.
     */
    public static final int login_layout = R.layout.login_layout;
    public static final int legal_info_item = R.layout.legal_info_item;
    public static final int account_dialog_layout = R.layout.account_dialog_layout;
    public static final int fragment_profile = R.layout.fragment_profile;
    public static final int fragment_reset_password = R.layout.fragment_reset_password;
    public static final int fragment_reset_password_process = R.layout.fragment_reset_password_process;
    public static final int fragment_user_not_found = R.layout.fragment_user_not_found;
    public static final int fragment_result_register = R.layout.fragment_result_register;
    public static final int multiSelectDialog = R.layout.multi_select_dialog;
    public static final int selectDialogLayout = R.layout.select_dialog_layout;
    public static final int value_item = R.layout.value_item;

    /**
     * fragment_manage_storage is a separate resource from activity_manage_storage above.
     */
    public static final int fragment_manage_storage = R.layout.fragment_manage_storage;
    public static final int item_layout = R.layout.item_layout;

    // One certificate row layout; both names are used for it.
    public static final int certificateItem = R.layout.certificate_item_layout;
    public static final int certificate_item_layout = R.layout.certificate_item_layout;
    public static final int empty_certificate_item = R.layout.empty_certificate_item;
}

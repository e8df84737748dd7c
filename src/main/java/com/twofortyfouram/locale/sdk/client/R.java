package com.twofortyfouram.locale.sdk.client;

/**
 * Wrapper for resource values in the Locale Plug-in SDK.
 */
public final class R {

    public static final class drawable {
        public static final int com_twofortyfouram_locale_sdk_client_ic_menu_cancel = 0x7F020059;
        public static final int com_twofortyfouram_locale_sdk_client_ic_menu_done = 0x7F02005A;
    }

    public static final class integer {
        public static final int com_twofortyfouram_locale_sdk_client_maximum_blurb_length = 0x7F090000;
    }

    public static final class id {
        /* The ID for the "Cancel" menu item */
        public static final int com_twofortyfouram_locale_sdk_client_menu_cancel = 0x7F0D0004;

        /* The ID for the "Done" menu item */
        public static final int com_twofortyfouram_locale_sdk_client_menu_done = 0x7F0D0005;
    }

    public static final class menu {
        /* The default menu resource. */
        public static final int com_twofortyfouram_locale_sdk_client_default_menu = 0x7F0E0000;

    }

    public static final class string {
        /**
         * Pattern used for formatting the breadcrumb text.
         * 
         * @see com.twofortyfouram.locale.sdk.client.R.string#com_twofortyfouram_locale_sdk_client_breadcrumb_separator
         */
        public static final int com_twofortyfouram_locale_sdk_client_breadcrumb_format = 0x7F07002C;

        /**
         * Separator used when appending to breadcrumbs.
         */
        public static final int com_twofortyfouram_locale_sdk_client_breadcrumb_separator = 0x7F07002D;

        /*
         * Menu items
         */
        public static final int com_twofortyfouram_locale_sdk_client_menu_cancel = 0x7F07002E;
        public static final int com_twofortyfouram_locale_sdk_client_menu_done = 0x7F07002F;

        /**
         * Format of the app store deep link.
         */

        public static final int com_twofortyfouram_locale_sdk_client_app_store_deep_link_format = 0x7F07008D;
    }
}

package com.vallenor.meike_user;

/**
 * Holds the app's predefined permission values.
 * 
 */
public final class Manifest
{

    /**
     * Permission const definition.
     * 
     */
    public static final class permission
    {

        /**
         * Permission used for sending message by jpush.
         */
        public static final String JPUSH_MESSAGE = "com.vallenor.meike_user.permission.JPUSH_MESSAGE";
    }
}

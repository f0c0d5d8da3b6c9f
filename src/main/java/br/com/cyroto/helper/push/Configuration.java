/*
 * Holds two public static strings that are not final, so any code can reassign them.
 */
package br.com.cyroto.helper.push;

public class Configuration {

        public static   String SENDER_ID = "YOUR_GCM_SENDER_ID";

        public static   String ID  = "ID";
}

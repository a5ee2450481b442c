/*
 * Keeps a lazily created single instance whose private AndroidExit ends the whole process with
 * exit status 0.
 */
package com.zenlelor.quit_helper;

public class AndroidQuitHelper {
    private static AndroidQuitHelper m_instance;
    
    public static AndroidQuitHelper Instance() {
        if(m_instance == null) {
            m_instance = new AndroidQuitHelper();
        }

        return m_instance;
    }
    
    private void AndroidExit() {
        System.exit(0);
    }
}

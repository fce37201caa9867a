/* Stand-in for the video call SDK transport (com.yzxtcp): not served (its service can't be had); only the members this app calls. */
package com.yzxtcp.tools.tcp.packet.common;

/** Pass-through data for the peer: the text onTranslate returns. */
public abstract class UCSTransStock {

    public abstract String onTranslate();
}

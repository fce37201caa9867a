/*
 * Holds app-wide static settings: tags that tell a task update from a task creation, a port
 * number, the server base URL, and string identifiers for each product variant. None of the fields
 * are final, so any code can reassign them at runtime.
 */
package com.rallarix.robotrs20.utils;

public class AppConfig {
    public static String updateTaskTag = "update_task";
    public static String addTaskTag = "add_task";

    public static int port = 888;

    public static String serverUrl = "http://server.example:81";

    // 控制端
    public static String productRs20 = "rs20";
    public static String productY20cpro = "y20cpro";
    public static String productY20cproEdu = "y20cpro_edu";
    public static String productBeizhi = "beizhi";
    public static String productY20cproEn = "y20cpro_en";
    public static String productUniversal20 = "universal20";
    public static String productY148 = "y148";
    public static String productYq110 = "yq110";
    public static String productYzx = "yzx";
    public static String productTutk = "tutk";
}

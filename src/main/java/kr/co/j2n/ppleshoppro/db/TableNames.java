/*
 * Table names for the local store; DataSource builds its SQL from SEARCH, RECENT and WISH, and the
 * other three sit alongside them.
 */
package kr.co.j2n.ppleshoppro.db;

public class TableNames {
    public static final String SEARCH = "search";
    public static final String RECENT = "recent";
    public static final String WISH = "wish";

    public static final String COMMERCE_USERS = "commerce_users";
    public static final String COMMERCE_ROOMS = "commerce_rooms";
    public static final String COMMERCE_CHATS = "commerce_chats";
}

/*
 * Column names for a user table; USER_SEQ and TIMESTAMP have the same text as chat columns.
 */
package kr.co.j2n.ppleshoppro.db.col;

public class CommerceUsersCol{
    public static final String USER_SEQ = "user_seq";
    public static final String USER_NAME = "user_name";
    public static final String USER_PROFILE = "user_profile";
    public static final String TIMESTAMP = "timestamp";
}

/*
 * One static Users instance, created when the class loads and shared by all code that reads
 * CurrentUser.
 */
package ps.itqan.androidphpdisny.Global;

import ps.itqan.androidphpdisny.Classes.Users;

public class UserParameter
{
    public static Users CurrentUser = new Users();
}

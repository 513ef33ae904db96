/*
 * Groups a title, a message and a string result listener in one object.
 */
package vn.lanbevan.mobo.util;

import vn.zenvenix.lib.ResultListener;

 class ResultHolder
{
	String titleText;
	String messageText;
	ResultListener<String> listener;
}

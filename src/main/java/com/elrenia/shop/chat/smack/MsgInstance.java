/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.elrenia.shop.chat.smack;

public class MsgInstance {
}

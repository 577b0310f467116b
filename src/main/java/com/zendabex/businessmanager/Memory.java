/*
 * An empty class with no fields or methods; several screens create one in onCreate.
 */
package com.zendabex.businessmanager;

public class Memory {
}

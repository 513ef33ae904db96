/*
 * Plain holder that pairs a mutable name with its value.
 */
package vn.zenvenix.lib.security;

public class NameValue {
	public String name, value;
	public NameValue(String name, String value) {
		this.name = name;
		this.value = value;
	}
}

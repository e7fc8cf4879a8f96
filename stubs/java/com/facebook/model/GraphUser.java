/*
 * Stand-in for the Facebook SDK's GraphUser (sign-in services are not rebuilt): the user's fields
 * by their Graph API names.
 */
package com.facebook.model;

import java.util.Map;

/**
 * A class over a map here; in the SDK GraphUser is an interface.
 */
public class GraphUser {

	private final Map<String, Object> properties;

	public GraphUser(Map<String, Object> properties) {
		this.properties = properties;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public String getId() {
		return (String) properties.get("id");
	}

	public String getName() {
		return (String) properties.get("name");
	}

	public String getFirstName() {
		return (String) properties.get("first_name");
	}

	public String getLastName() {
		return (String) properties.get("last_name");
	}

	public String getBirthday() {
		return (String) properties.get("birthday");
	}
}

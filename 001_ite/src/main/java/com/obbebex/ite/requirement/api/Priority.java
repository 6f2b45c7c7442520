package com.obbebex.ite.requirement.api;

/**
 * The priority of a {@link Requirement}.
 */
public enum Priority {

	NONE, LOW, MEDIUM, HIGH;

	/**
	 * Converts the priority text of a source (e.g. an import file) into a priority. The text is
	 * compared with the constant names, ignoring case and surrounding white space; an empty text
	 * gives {@link #NONE}.
	 * 
	 * @param priority the priority text, not null
	 * @return the priority
	 * @throws IllegalArgumentException if the text names no priority
	 */
	public static Priority convert(final String priority) {
		final String text = priority.trim();
		if (text.isEmpty()) {
			return NONE;
		}
		for (Priority value : values()) {
			if (value.name().equalsIgnoreCase(text)) {
				return value;
			}
		}
		throw new IllegalArgumentException("Unknown priority: " + priority);
	}
}

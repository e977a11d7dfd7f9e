package renvelia.profile;

class SettingsEntry
{
	/** The name of the entry. */
	private String name;
	/** The settings being stored. */
	private SettingsDocument settings;

	/**
	 * Constructor that assigns the entry info.
	 * @param name the entry name
	 * @param settings the settings being stored
	 */
	public SettingsEntry(java.lang.String name, SettingsDocument settings)
	{
		this.name = name;
		this.settings = settings;
	}

	/**
	 * Gets the name of the entry.
	 * @return returns the name
	 */
	public java.lang.String getName() { return name; }
	/**
	 * Gets the settings for the entry.
	 * @return the settings
	 */
	public SettingsDocument getSettings() { return settings; }
	/**
	 * Returns string representation of the entry.
	 * @return the entry's name
	 */
	public String toString() { return name; }
}

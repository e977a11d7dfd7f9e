/*
 * A small replacement for the spelling engine's PropSpellingSession, which no registry
 * serves, written for this project's callers: a spelling session set up from properties.
 * MainLexicon1, MainLexicon2, ... name read-only word-list files; UserLexicon1,
 * UserLexicon2, ... name word-list files that learned words are written to. A temporary
 * in-memory lexicon is searched first.
 */
package com.wintertree.ssce;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PropSpellingSession extends SpellingSession {

	public static final String MAIN_LEXICON_KEY = "MainLexicon";

	public static final String USER_LEXICON_KEY = "UserLexicon";

	/** Words learned for this session only */
	public MemTextLexicon tempLexicon = new MemTextLexicon();

	public FileTextLexicon[] userLexicons;

	public PropSpellingSession(Properties props) throws IOException {
		addLexicon(tempLexicon);
		List<FileTextLexicon> users = new ArrayList<FileTextLexicon>();
		for (int i = 1; props.getProperty(USER_LEXICON_KEY + i) != null; i++) {
			FileTextLexicon lex = new FileTextLexicon(props.getProperty(USER_LEXICON_KEY + i));
			users.add(lex);
			addLexicon(lex);
		}
		userLexicons = users.toArray(new FileTextLexicon[users.size()]);
		for (int i = 1; props.getProperty(MAIN_LEXICON_KEY + i) != null; i++) {
			addLexicon(new MemTextLexicon(new FileInputStream(props.getProperty(MAIN_LEXICON_KEY + i))));
		}
	}
}

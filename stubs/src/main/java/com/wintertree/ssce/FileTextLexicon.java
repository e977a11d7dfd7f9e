/*
 * A small replacement for the spelling engine's FileTextLexicon, which no registry serves,
 * written for this project's callers: a word list kept in a text file (see MemTextLexicon
 * for the format). Each change is written back to the file at once.
 */
package com.wintertree.ssce;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class FileTextLexicon extends MemTextLexicon {

	private final File file;

	/** Opens the word list in the file; a missing file is created on the first change. */
	public FileTextLexicon(String fileName) throws IOException {
		file = new File(fileName);
		if (file.exists()) load(new FileInputStream(file));
	}

	public File getFile() {
		return file;
	}

	public void addWord(String word, int action, String other) throws IOException {
		super.addWord(word, action, other);
		write();
	}

	public void deleteWord(String word) throws IOException {
		super.deleteWord(word);
		write();
	}

	private void write() throws IOException {
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.exists()) dir.mkdirs();
		Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
		try {
			save(w);
		} finally {
			w.close();
		}
	}
}

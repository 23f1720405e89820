package com.jalnovia.dacp.me.base.analyzer.dic;

import com.jalnovia.dacp.me.base.analyzer.cfg.Configuration;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;

/**
 * The dictionaries of the IK Analyzer library, shared by every segmenter of the process. Words
 * added or removed here live in memory only.
 */
public class Dictionary {

	private org.wltea.analyzer.dic.Dictionary dictionary;

	private Dictionary(org.wltea.analyzer.dic.Dictionary dictionary) {
		this.dictionary = dictionary;
	}

	/**
	 * @throws IllegalStateException when no segmenter has loaded the dictionaries yet
	 */
	public static Dictionary getSingleton() {
		// Each wrapper keeps the singleton it got. A refresh through one wrapper does not update
		// the others.
		return new Dictionary(org.wltea.analyzer.dic.Dictionary.getSingleton());
	}

	/**
	 * Loads the dictionaries again from the configuration, dropping the words added or removed
	 * since.
	 */
	public void refresh(Configuration cfg) {
		try {
			// Clearing the library's private static field makes initial load the dictionaries anew
			// instead of keeping the current ones. This depends on the field being named
			// singleton.
			Field singleton = org.wltea.analyzer.dic.Dictionary.class.getDeclaredField("singleton");
			singleton.setAccessible(true);
			singleton.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("IK词典无法重新加载", e);
		}
		// cfg must also implement the IK Configuration, as DefaultConfig does, or this cast
		// throws.
		org.wltea.analyzer.dic.Dictionary.initial((org.wltea.analyzer.cfg.Configuration) cfg);
		dictionary = org.wltea.analyzer.dic.Dictionary.getSingleton();
	}

	public void addWord(String word) {
		dictionary.addWords(Collections.singleton(word));
	}

	public void addWords(Collection<String> words) {
		dictionary.addWords(words);
	}

	public void removeWord(String word) {
		dictionary.disableWords(Collections.singleton(word));
	}

	public void disableWords(Collection<String> words) {
		dictionary.disableWords(words);
	}

	public Hit matchInMainDict(char[] word) {
		return new Hit(dictionary.matchInMainDict(word));
	}
}

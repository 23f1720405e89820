/*
 * Splits text into words with IKSegmenter and manages the shared segmentation dictionary.
 * getSegmentResult feeds a sentence through a new segmenter and drops the stop entries that the
 * constructor copies into onomatopoeticWordList. The add, remove, isEixst and refresh methods all
 * act on Dictionary.getSingleton(), so their changes reach everything that reads that dictionary;
 * main is a console demonstration.
 */
package com.jalnovia.dacp.me.std.standardize;

import com.jalnovia.dacp.me.base.analyzer.cfg.Configuration;
import com.jalnovia.dacp.me.base.analyzer.cfg.DefaultConfig;
import com.jalnovia.dacp.me.base.analyzer.core.IKSegmenter;
import com.jalnovia.dacp.me.base.analyzer.core.Lexeme;
import com.jalnovia.dacp.me.base.analyzer.dic.Dictionary;
import com.jalnovia.dacp.me.base.analyzer.dic.Hit;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IKAnalyzerSegment{
	private static Logger LOG = LoggerFactory.getLogger(IKAnalyzerSegment.class);

    /**
     * getSegmentResult drops a lexeme only when its text exactly matches one of these two entries.
     */
    private static String[] onomatopoeticWords={"的","是"};

	private List onomatopoeticWordList = new ArrayList();

	public IKAnalyzerSegment(){
		for(String s : onomatopoeticWords){
			this.onomatopoeticWordList.add(s);
		}
	}

	/**
	 * Returns lexeme texts in the order the segmenter yields them, minus the stop entries. Only
	 * IOException is caught: it is logged and the words gathered so far are returned, so the list
	 * may be partial. A null sentence fails when the StringReader is built.
	 */
	public List<String> getSegmentResult(String sentence){
		List<String> res = new ArrayList<String>();
		   try {
			   StringReader re = new StringReader(sentence);
			   IKSegmenter ik = new IKSegmenter(re, true);
			   Lexeme lex = null;
			   while((lex = ik.next()) != null){
			    if(!onomatopoeticWordList.contains(lex.getLexemeText())){
			   	 res.add(lex.getLexemeText());
			    }
			   }
		   } catch (IOException e) {
		    LOG.error("IK分词器错误:{}",sentence);
		    e.printStackTrace();
		   }
		   return res;
	}
	/**
	 * The useSmart flag is set on the configuration from DefaultConfig.getInstance() before the
	 * dictionary reloads from it, so this order is needed.
	 */
	public void refresh(boolean useSmart){
		Configuration cfg = DefaultConfig.getInstance();
		cfg.setUseSmart(useSmart);
		Dictionary.getSingleton().refresh(cfg);
	}
	public void add(String theWord){
		Dictionary.getSingleton().addWord(theWord);
	}
	public void add(List<String> theWords){
		Dictionary.getSingleton().addWords(theWords);
	}
	public void remove(String theWord){
		Dictionary.getSingleton().removeWord(theWord);
	}
	/**
	 * Unlike remove(String), which calls removeWord, the list form calls disableWords.
	 */
	public void remove(List<String> theWords){
		Dictionary.getSingleton().disableWords(theWords);
	}
	public boolean isEixst(String theWord){
		Hit hit = Dictionary.getSingleton().matchInMainDict(theWord.toCharArray());
		return hit.isMatch();		
	}
	/**
	 * Reloads the dictionary with the default configuration, then returns a new empty list; no
	 * entries are copied into it.
	 */
	public List getIkDictList(){
		List list = new ArrayList();
		Dictionary.getSingleton().refresh(DefaultConfig.getInstance());
		return list;
	}
	
	public static void main(String[] args) throws IOException {
	    String str = "IK分词器不能分割英文的下划线？（根）";

	    try {
	     StringReader re = new StringReader(str);
	     IKSegmenter ik = new IKSegmenter(re, true);
	     Lexeme lex = null;
	     while((lex = ik.next()) != null){
	      System.out.print(lex.getLexemeText()+"|");
	     }
	    } catch (IOException e) {
	     LOG.error("IK分词器错误:{}",str);
	     e.printStackTrace();
	    }
	    // Both maps use the key "flag" and map1 is merged last, so its IKAnalyzerSegment replaces
	    // "2": the loop prints "flag" once and the last line prints the IKAnalyzerSegment class.
	    Map map1 = new HashMap();
        map1.put("flag", new IKAnalyzerSegment());
        Map map2 = new HashMap();
		map2.put("flag", "2");
		
		Map map = new HashMap();
		map.putAll(map2);
		map.putAll(map1);
		Set set = map.keySet();
		Iterator it = set.iterator();
		while(it.hasNext()){
		String s = it.next().toString();
		System.out.println(s);
		}

		System.out.println(map.get("flag").getClass());
	   }
	}

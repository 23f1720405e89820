/*
 * Wraps the IK segmenter and the shared Dictionary singleton. The two segment methods stream a
 * string through a fresh IKSegmenter and drop filler tokens. The other methods add, remove, look
 * up or reload dictionary words. Dictionary changes go through Dictionary.getSingleton(), so they
 * reach every instance of this class and every later segmentation, not only the object they were
 * called on.
 */
package com.jalnovia.dacp.me.base.analyzer.api;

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
	 * Must stay declared above the static singleton field. Static initializers run in textual
	 * order and the constructor loops over this array, so declaring it later would leave it null
	 * and the loop would throw NullPointerException.
	 */
	private static String[] onomatopoeticWords = new String[]{"的","是"};//拟声词
	
	/**
	 * Per-instance copy of the array, checked with contains for every token; a token equal to
	 * either entry is left out of segmentation results.
	 */
	private List onomatopoeticWordList = new ArrayList();
	//单例模式
	private static IKAnalyzerSegment ik = new IKAnalyzerSegment();
	public static IKAnalyzerSegment getInstance() {
		return ik;
	}
	
	public IKAnalyzerSegment(){
		for(String s : onomatopoeticWords){
			onomatopoeticWordList.add(s);
		}
	}
	
	/**
	 * 获取分词结果
	 */
	public List<String> getSegmentResult(String sentence){
		List<String> res = new ArrayList<String>();
		try {
			StringReader re = new StringReader(sentence);
			IKSegmenter ik = new IKSegmenter(re, true);// 当为true时，分词器进行最大词长切分
			Lexeme lex = null;
			while ((lex = ik.next()) != null) {
				// Tokens are compared whole, so only a token exactly equal to a filter entry is
				// dropped. On IOException the tokens gathered so far are still returned.
				if(!onomatopoeticWordList.contains(lex.getLexemeText()))res.add(lex.getLexemeText());
			}
		} catch (IOException e) {
			LOG.error("IK分词器错误:{}", sentence);
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * 获取分词列表
	 */
	public List<String> getSegmentList(String str) throws Exception {
		List<String> strs = new ArrayList<String>();
		try {
			StringReader re = new StringReader(str);
			IKSegmenter ik = new IKSegmenter(re, true);// 当为true时，分词器进行最大词长切分
			Lexeme lex = null;
			while ((lex = ik.next()) != null) {
				if(!onomatopoeticWordList.contains(lex.getLexemeText()))strs.add(lex.getLexemeText());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strs;
	}
	
	/**
	 * 刷新词库
	 */
	public void refresh(boolean useSmart) {
		Configuration cfg = DefaultConfig.getInstance();
		// The flag is set on the configuration returned by DefaultConfig.getInstance() before the
		// reload, so the dictionary is rebuilt with it.
		cfg.setUseSmart(useSmart);
		Dictionary.getSingleton().refresh(cfg);
	}
	
	/**
	 * 添加词条
	 */
	public void add(String theWord) {
		Dictionary.getSingleton().addWord(theWord);
	}

	/**
	 * 添加词条
	 */
	public void add(List<String> theWords) {
		Dictionary.getSingleton().addWords(theWords);
	}

	/**
	 * 删除词条
	 */
	public void remove(String theWord) {
		Dictionary.getSingleton().removeWord(theWord);
	}
	
	/**
	 * 删除词条
	 */
	public void remove(List<String> theWords) {
		// Unlike the single-word overload, the list goes to disableWords rather than removeWord.
		Dictionary.getSingleton().disableWords(theWords);
	}
	
	/**
	 * 判断词条是否存在
	 */
	public boolean isEixst(String theWord){
		Hit hit= Dictionary.getSingleton().matchInMainDict(theWord.toCharArray());
		return hit.isMatch();
	}
	
	/**
	 * 刷新词库，返回空列表
	 */
	public List getIkDictList(){
		List list = new ArrayList();
		Dictionary.getSingleton().refresh(DefaultConfig.getInstance());
		return list;
	}
	
	/**
	 * 分词测试
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException {
		String str  = "IK分词器不能分割英文的下划线？（根）";
		try {
			StringReader re = new StringReader(str);
			IKSegmenter ik = new IKSegmenter(re, true);// 当为true时，分词器进行最大词长切分
			Lexeme lex = null;
			while ((lex = ik.next()) != null) {
				System.out.print(lex.getLexemeText() + "|");
			}
		} catch (IOException e) {
			LOG.error("IK分词器错误:{}", str);
			e.printStackTrace();
		}
		
		Map map1 = new HashMap();
		map1.put("flag",new IKAnalyzerSegment());
		Map map2 = new HashMap();
		map2.put("flag","2");
		Map map = new HashMap();
		map.putAll(map2);
		// map1 is merged last, so its value replaces "2" under the same key, and the last line
		// prints the IKAnalyzerSegment class.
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

/*
 * Reads a model file, writes a copy beside it with characters outside the XML 1.0 Char ranges
 * removed, parses that copy with dom4j and walks each o:Model element. Nested Package elements
 * become topics linked to their parent's id, physical diagrams become child topics, table symbols
 * become topic-table relations, and Table elements become table and column records with primary
 * key flags. These four instance lists are filled during the walk. Afterwards each pdm_* table is
 * emptied and refilled from its list in batches of 100.
 */
package com.jalnovia.dacp.me.meta.pdm;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Collects topics, tables, columns and topic-table relations from a model file into instance
 * lists, then replaces the four pdm_* tables with them. The lists are cleared at the start of
 * each parserPDM call.
 */
public class PdmParser {

	/**
	 * One record per Table element, filled by parserTable and written to pdm_tables; the three
	 * lists below feed pdm_columns, pdm_topic and pdm_relation the same way.
	 */
	private List<Table> tabs = new ArrayList<Table>();
	private List<Column> columns = new ArrayList<Column>();
	private List<Topic> topic = new ArrayList<Topic>();
	private List<Relation> relation = new ArrayList<Relation>();
	private static final Logger LOG = LoggerFactory.getLogger(PdmParser.class);
	private JdbcTemplate jdbcTemplate = new JdbcTemplate();
	/**
	 * Rows sent per batchUpdate call; for example, 250 tables go out as 100 and 100 inside the
	 * loop, then the remaining 50 after it.
	 */
	private static final int COMMITCOUNT = 100;

	public void parserPDM(File file) {

		// Emptied first so a second call on the same instance does not carry the previous file's
		// rows into the delete-and-reinsert below.
		this.tabs.clear();
		this.columns.clear();
		this.topic.clear();
		this.relation.clear();
		SAXReader sr = new SAXReader();
		Document doc = null;
		// The filtered copy is named by prefixing "f_" to the file name, e.g. /data/model.pdm
		// becomes /data/f_model.pdm, with backslashes turned into forward slashes.
		String newfilename = file.getAbsolutePath().replace(file.getName(), "f_" + file.getName());
		newfilename = newfilename.replaceAll("\\\\", "/");

		// 新建原文件，替换文件中的非法xml字符
		InputStreamReader isr = null;
		OutputStreamWriter osr = null;
		char[] ch = new char[1024];
		int length = 0;
		try {
			// No charset is given, so reader and writer use the platform default; filtering in
			// 1024-char chunks is enough because each char is tested on its own.
			isr = new InputStreamReader(new FileInputStream(file));
			osr = new OutputStreamWriter(new FileOutputStream(newfilename));
			while ((length = isr.read(ch)) != -1) {
				String str = new String(ch, 0, length);
				String newStr = removeIllegalXmlCharacters(str);
				osr.write(newStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				isr.close();
				osr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// do not resolve external entities from the model file
		try {
			sr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		try {
			doc = sr.read(new File(newfilename));
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure ends the call here, before any pdm_* table is deleted.
			throw new RuntimeException(e);
		}
		doc.asXML();
		Iterator<?> itr = null;
		try {
			// If this selection throws, itr stays null and the loop below is skipped.
			itr = doc.selectNodes("//o:Model").iterator();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A model with Packages is walked through its top-level packages, which get an empty
		// parent id; otherwise the model element itself is read for diagrams and tables.
		while (itr != null && itr.hasNext()) {
			Element e_pkg = (Element) itr.next();
			// 便利包
			if (e_pkg.element("Packages") != null) {

				Iterator<?> itr1 = e_pkg.element("Packages").elements("Package").iterator();
				while (itr1.hasNext()) {
					parserPkg((Element) itr1.next(), null);
				}

			} else {
				parserPhysicalDiagram(e_pkg);
			}
		}
		// 保存信息到数据库
		importTableToDb();
		importColumnToDb();
		importTopicToDb();
		importRelationToDb();
	}

	/**
	 * Adds the package as a topic before its children, then recurses depth-first; only a package
	 * with no Packages child has its diagrams and tables read.
	 */
	public void parserPkg(Element pkg, Topic ppkg) {

		Topic pkgObj = new Topic();
		pkgObj.setId(pkg.attributeValue("Id"));
		pkgObj.setCode(pkg.elementTextTrim("Code"));
		pkgObj.setName(pkg.elementTextTrim("Name"));
		if (ppkg != null) {
			pkgObj.setPid(ppkg.getId());
		} else {
			pkgObj.setPid("");
		}
		this.topic.add(pkgObj);
		// 判断是否存在下级包
		if (pkg.element("Packages") != null) {

			Iterator itr = pkg.element("Packages").elements("Package").iterator();
			while (itr.hasNext()) {
				this.parserPkg((Element) itr.next(), pkgObj);
			}

		} else {
			parserPhysicalDiagram(pkg);
		}
	}

	public void parserPhysicalDiagram(Element pkg) {

		// Each diagram becomes a topic whose parent id is the Id of the enclosing package or
		// model.
		Iterator phy = pkg.element("PhysicalDiagrams").elements("PhysicalDiagram").iterator();
		while (phy.hasNext()) {
			Element phyElement = (Element) phy.next();
			Topic pkgObj1 = new Topic();
			pkgObj1.setId(phyElement.attributeValue("Id"));
			pkgObj1.setCode(phyElement.elementTextTrim("Code"));
			pkgObj1.setName(phyElement.elementTextTrim("Name"));
			pkgObj1.setPid(pkg.attributeValue("Id"));
			this.topic.add(pkgObj1);

			// 在<Symbols>内
			if (phyElement.element("Symbols") != null) {
				Iterator symbols = phyElement.element("Symbols").elements("TableSymbol").iterator();
				while (symbols.hasNext()) {
					Element el_table = (Element) symbols.next();
					Relation rela = new Relation();
					rela.setTopicId(phyElement.attributeValue("Id"));
					if (el_table.attribute("Ref") != null) {
						rela.setTableId(el_table.attributeValue("Ref"));
					} else {
						// 嵌套在 tableSymbol > Object > Table
						List<Element> objElement = el_table.element("Object").elements();
						for (int i=0;i<objElement.size();i++){
							rela.setTableId(objElement.get(i).attributeValue("Ref"));
						}
					}

					// One relation is added per TableSymbol, whichever branch set its table id.
					this.relation.add(rela);
				}
			}
		}
		// 在包内
		parserTable(pkg);
	}

	/**
	 * Turns each Table child of the element into a Table record plus one Column record per column;
	 * an element without Tables contributes nothing.
	 */
	public void parserTable(Element el) {

		Table vo = null;
		Column[] cols = null;
		Element e_table = null;
		Iterator itr, itr1;
		if (el.element("Tables") == null) {
			return;
		}
		itr = el.element("Tables").elements("Table").iterator();

		while (itr.hasNext()) {
			vo = new Table();
			cols = new Column[0];
			Column col = null;
			e_table = (Element) itr.next();
			e_table.elementIterator();
			// 获取表属性
			vo.setId(e_table.attributeValue("Id"));
			vo.setTableName(e_table.elementTextTrim("Name"));
			vo.setTableCode(e_table.elementTextTrim("Code"));
			vo.setComment(e_table.elementTextTrim("Comment"));

			// A column whose handling throws is printed and skipped by the catch below, and the
			// loop moves on to the next column.
			itr1 = e_table.element("Columns").elements("Column").iterator();
			while (itr1.hasNext()) {
				try {
					col = new Column();
					Element e_col = (Element) itr1.next();

					String pkID = e_col.attributeValue("Id");
					col.setTablId(e_table.attributeValue("Id"));
					col.setId(e_col.attributeValue("Id"));
					col.setDefaultValue(e_col.elementTextTrim("DefaultValue"));
					col.setName(e_col.elementTextTrim("Name"));
					// The size suffix is dropped, e.g. "VARCHAR(50)" gives "VARCHAR"; the test is
					// > 0, so a DataType starting with "(" is kept whole.
					if (e_col.elementTextTrim("DataType") != null && e_col.elementTextTrim("DataType").indexOf("(") > 0) {
						col.setType(
								e_col.elementTextTrim("DataType").substring(0, e_col.elementTextTrim("DataType").indexOf("(")));
					} else {
						col.setType(e_col.elementTextTrim("DataType"));
					}

					col.setCode(e_col.elementTextTrim("Code"));
					col.setLength(e_col.elementTextTrim("Length") == null ? null : e_col.elementTextTrim("Length"));
					// 判断是否是主键，从Keys > Key 中获取Key Column 查看和当前字段相等
					if (e_table.element("Keys") != null) {

						String keys_key_id = e_table.element("Keys").element("Key").attributeValue("Id");

						String keys_primarykey_ref_id = null;
						if (e_table.element("PrimaryKey") != null) {
							keys_primarykey_ref_id = e_table.element("PrimaryKey").element("Key").attributeValue("Ref");
						}

						String keys_column_ref = null;
						if (e_table.element("Keys").element("Key").element("Key.Columns") != null) {
							keys_column_ref = e_table.element("Keys").element("Key").element("Key.Columns").element("Column")
									.attributeValue("Ref");
						}

						if (keys_primarykey_ref_id != null && keys_primarykey_ref_id.equals(keys_key_id) && keys_column_ref != null
								&& keys_column_ref.equals(pkID)) {
							col.setPkFlag(true);
							vo.setPkField(col.getCode());
						}
					}
					this.columns.add(col);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// The table is added after its columns, so pkField already holds the key column's code
			// when one matched.
			this.tabs.add(vo);
		}
	}

	/**
	 * Values are bound by position, so the five entries below must follow the column order of
	 * pdm_tables.
	 */
	private void importTableToDb() {
		jdbcTemplate.execute("delete from pdm_tables");
		Iterator<Table> iterator = this.tabs.iterator();
		List<Object[]> params = new ArrayList<>();
		while (iterator.hasNext()) {
			Object[] param = new Object[5];
			Table obj = iterator.next();
			param[0] = obj.getId();
			param[1] = obj.getTableName();
			param[2] = obj.getTableCode();
			param[3] = obj.getComment();
			param[4] = obj.getPkField();
			params.add(param);
			// Flushing at each multiple of 100 and clearing keeps params to at most 100 rows; the
			// check after the loop sends the remainder.
			if (params.size() % COMMITCOUNT == 0) {
				jdbcTemplate.batchUpdate("insert into pdm_tables values(?,?,?,?,?)", params);
				params.clear();
			}
		}
		if (params.size() > 0) {
			jdbcTemplate.batchUpdate("insert into pdm_tables values(?,?,?,?,?)", params);
		}
	}

	/**
	 * Eight positional values per row, in pdm_columns column order, ending with the primary key
	 * flag.
	 */
	private void importColumnToDb() {
		jdbcTemplate.execute("delete from pdm_columns");
		Iterator<Column> iterator = this.columns.iterator();
		List<Object[]> params = new ArrayList<>();
		while (iterator.hasNext()) {
			Object[] param = new Object[8];
			Column obj = iterator.next();
			param[0] = obj.getId();
			param[1] = obj.getTablId();
			param[2] = obj.getCode();
			param[3] = obj.getName();
			param[4] = obj.getType();
			param[5] = obj.getLength();
			param[6] = obj.getDefaultValue();
			param[7] = obj.getPkFlag();
			params.add(param);
			if (params.size() % COMMITCOUNT == 0) {
				jdbcTemplate.batchUpdate("insert into pdm_columns values(?,?,?,?,?,?,?,?)", params);
				params.clear();
			}
		}
		if (params.size() > 0) {
			jdbcTemplate.batchUpdate("insert into pdm_columns values(?,?,?,?,?,?,?,?)", params);
		}
	}

	/**
	 * Topics are inserted in discovery order, so a parent package row comes before the rows of its
	 * children.
	 */
	private void importTopicToDb() {
		jdbcTemplate.execute("delete from pdm_topic");
		Iterator<Topic> iterator = this.topic.iterator();
		List<Object[]> params = new ArrayList<>();
		while (iterator.hasNext()) {
			Object[] param = new Object[4];
			Topic obj = iterator.next();
			param[0] = obj.getId();
			param[1] = obj.getName();
			param[2] = obj.getCode();
			param[3] = obj.getPid();
			params.add(param);
			if (params.size() % COMMITCOUNT == 0) {
				jdbcTemplate.batchUpdate("insert into pdm_topic values(?,?,?,?)", params);
				params.clear();
			}
		}
		System.out.println(params.size());
		if (params.size() > 0) {
			jdbcTemplate.batchUpdate("insert into pdm_topic values(?,?,?,?)", params);
		}
	}

	/**
	 * Each row pairs a diagram topic id with a table id taken from a table symbol.
	 */
	private void importRelationToDb() {
		jdbcTemplate.execute("delete from pdm_relation");
		Iterator<Relation> iterator = this.relation.iterator();
		List<Object[]> params = new ArrayList<>();
		while (iterator.hasNext()) {
			Object[] param = new Object[2];
			Relation obj = iterator.next();
			param[0] = obj.getTopicId();
			param[1] = obj.getTableId();
			params.add(param);
			if (params.size() % COMMITCOUNT == 0) {
				jdbcTemplate.batchUpdate("insert into pdm_relation values(?,?)", params);
				params.clear();
			}
		}
		if (params.size() > 0) {
			jdbcTemplate.batchUpdate("insert into pdm_relation values(?,?)", params);
		}
	}

	/**
	 * Checks whether the given character is allowed by the XML 1.0 Char production.
	 *
	 * @param ch
	 *          The character to check.
	 * @return true if the character is a valid XML character.
	 */
	public static boolean isLegalXMLCharacter(int ch) {
		// For example 0x09 and 0x41 pass, 0x1F fails below 0x20, and 0xFFFE fails because it lies
		// outside both upper ranges.
		if (ch <= 0xD7FF) {
			if (ch >= 0x20) {
				return true;
			} else {
				return (ch == 0x9 || ch == 0xA || ch == 0xD);
			}
		} else {
			if (ch >= 0xE000 && ch <= 0xFFFD) {
				return true;
			}
			if (ch >= 0x10000 && ch <= 0x10FFFF) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns "" for null or empty input; otherwise keeps the chars that pass isLegalXMLCharacter,
	 * in their original order.
	 */
	public static String removeIllegalXmlCharacters(String xml) {
		if (xml == null || xml.length() <= 0) {
			return "";
		}
		int len = xml.length();
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			char ch = xml.charAt(i);
			if (isLegalXMLCharacter(ch)) {
				sb.append(ch);
			}
		}

		return sb.toString();
	}

	public static void main(String[] args) {
	}
}

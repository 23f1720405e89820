/*
 * Reads and deletes the stored definition of a ve context: its base row in dacp_ve, its pages in
 * dacp_ve_page, and the stores and widgets in dacp_ve_store and dacp_ve_widget, all keyed by ve_id
 * and page_id. load is the entry point that builds the full tree. query fetches the context, then
 * queryPages and queryContextStores attach pages and page-less stores, and each page gets its own
 * stores and widgets. Every method takes a fresh JdbcTemplate, so calls share no connection state.
 * The parameters columns hold JSON that JsonHelper turns into a Map on each store and widget.
 */
package com.jalnovia.dacp.ve.repositories;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.JsonHelper;
import com.jalnovia.dacp.ve.models.VeContext;
import com.jalnovia.dacp.ve.models.VePage;
import com.jalnovia.dacp.ve.models.VeStore;
import com.jalnovia.dacp.ve.models.VeWidget;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class VeRepository {

	private static Logger LOG = LoggerFactory.getLogger(VeRepository.class);

	/**
	 * Returns null when query finds nothing, and then runs no child lookups. A context with 3
	 * pages costs 1 + 7 + 1 + 6 = 15 queries: the context row, queryPages with its own two lookups
	 * per page, the context stores, and two more per page in the loop.
	 */
	public VeContext load(String id) {

		VeContext context = query(id);
		if (context != null) {
			context.setPages(queryPages(context.getId()));
			context.setStores(queryContextStores(context.getId()));
			List<VePage> pages = context.getPages();
			int pagesize = pages.size();
			for (int i = 0; i < pagesize; i++) {
				VePage page = pages.get(i);
				// Page stores are matched on both the context id and the page id, so stores with
				// no page id are not picked up here. Those context-level stores were attached just
				// above.
				page.setStores(queryStores(context.getId(), page.getId()));
				page.setWidgets(queryWidgets(context.getId(), page.getId()));
			}
		}
		return context;
	}

	/**
	 * Builds a new template on each call; the repository caches no instance.
	 */
	private JdbcTemplate getJdbcTemplate() {
		return new JdbcTemplate();
	}

	public VeContext query(String veId) {
		JdbcTemplate jdbcTemplate = getJdbcTemplate();
		try {
			// The row mapper copies only the five dacp_ve columns and leaves pages and stores for
			// load to fill.
			return (VeContext) jdbcTemplate.queryForObject("select * from dacp_ve where id=?", new Object[] { veId }, new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					VeContext context = new VeContext();
					context.setId(rs.getString("id"));
					context.setName(rs.getString("name"));
					context.setUserId(rs.getString("user_id"));
					context.setDescr(rs.getString("descr"));
					context.setCategory(rs.getString("category"));
					return context;
				}
			});
		} catch (Exception e) {
			// Any failure of the lookup, not only a missing row, is logged with the id and
			// returned as null.
			LOG.error("没有VeId：{}", veId);
			return null;
		}

	}

	public VePage queryPage(String veId, String pageId) {
		JdbcTemplate jdbcTemplate = getJdbcTemplate();
		// The ResultSetExtractor reads at most the first row. When no row matches, the caller gets
		// an empty VePage with unset fields rather than null.
		return (VePage) jdbcTemplate.query("select * from dacp_ve_page where ve_id=? and id=?", new Object[] { veId, pageId }, new ResultSetExtractor() {

			public Object extractData(ResultSet rs) throws SQLException {
				VePage page = new VePage();
				if (rs.next()) {
					page.setId(rs.getString("id"));
					page.setVeId(rs.getString("ve_id"));
					page.setName(rs.getString("name"));
					page.setParentPageId(rs.getString("parent_page_id"));
					page.setPageGroupId(rs.getString("page_group_id"));
					page.setPageGroupName(rs.getString("page_group_name"));
					page.setSeq(rs.getInt("seq"));
					// Children are fetched with the ids just read from the row, so a found page
					// comes back with its stores and widgets.
					page.setStores(queryStores(page.getVeId(), page.getId()));
					page.setWidgets(queryWidgets(page.getVeId(), page.getId()));
				}
				return page;
			}
		});
	}

	public void destroyPage(String veId, String pageId) {
		JdbcTemplate jdbcTemplate = getJdbcTemplate();
		// Deletes the page row first, then the stores and widgets tied to it. Each delete is
		// limited to the same ve, so an equal page id under another ve is not touched.
		jdbcTemplate.update("delete from dacp_ve_page where id=? and ve_id=?", new Object[] { pageId, veId });
		jdbcTemplate.update("delete from dacp_ve_store where page_id=? and ve_id=?", new Object[] { pageId, veId });
		jdbcTemplate.update("delete from dacp_ve_widget where page_id=? and ve_id=?", new Object[] { pageId, veId });
	}

	public List<VePage> queryPages(String veId) {
		JdbcTemplate jdbcTemplate = getJdbcTemplate();
		// Pages come back sorted by seq, and each mapped row runs two more queries for its stores
		// and widgets.
		return jdbcTemplate.query("select * from dacp_ve_page where ve_id=? order by seq", new Object[] { veId }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				VePage page = new VePage();
				page.setId(rs.getString("id"));
				page.setVeId(rs.getString("ve_id"));
				page.setName(rs.getString("name"));
				page.setParentPageId(rs.getString("parent_page_id"));
				page.setPageGroupId(rs.getString("page_group_id"));
				page.setPageGroupName(rs.getString("page_group_name"));
				page.setSeq(rs.getInt("seq"));

				page.setStores(queryStores(page.getVeId(), page.getId()));
				page.setWidgets(queryWidgets(page.getVeId(), page.getId()));
				return page;
			}
		});
	}

	/**
	 * Returns every store of the ve, whether it belongs to a page or to the context itself.
	 */
	public List<VeStore> queryStores(String veId) {
		JdbcTemplate jdbcTemplate = getJdbcTemplate();
		return jdbcTemplate.query("select * from dacp_ve_store where ve_id=?", new Object[] { veId }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				VeStore store = new VeStore();
				store.setId(rs.getString("id"));
				store.setName(rs.getString("name"));
				store.setVeId(rs.getString("ve_id"));
				store.setPageId(rs.getString("page_id"));
				store.setClassName(rs.getString("class_name"));
				store.setParameters((Map) JsonHelper.getInstance().read(rs.getString("parameters")));
				return store;
			}
		});
	}

	public List<VeStore> queryContextStores(String veId) {
		JdbcTemplate jdbcTemplate = getJdbcTemplate();
		// Context-level stores are those whose page_id is SQL null or an empty string, and both
		// forms match.
		return jdbcTemplate.query("select * from dacp_ve_store where ve_id=? and (page_id is null or page_id='')", new Object[] { veId },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						VeStore store = new VeStore();
						store.setId(rs.getString("id"));
						store.setName(rs.getString("name"));
						store.setVeId(rs.getString("ve_id"));
						store.setPageId(rs.getString("page_id"));
						store.setClassName(rs.getString("class_name"));
						store.setParameters((Map) JsonHelper.getInstance().read(rs.getString("parameters")));
						return store;
					}
				});
	}

	public List<VeStore> queryStores(String veId, String pageId) {
		JdbcTemplate jdbcTemplate = getJdbcTemplate();
		return jdbcTemplate.query("select * from dacp_ve_store where ve_id=? and page_id=?", new Object[] { veId, pageId }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				VeStore store = new VeStore();
				store.setId(rs.getString("id"));
				store.setName(rs.getString("name"));
				store.setVeId(rs.getString("ve_id"));
				store.setPageId(rs.getString("page_id"));
				store.setClassName(rs.getString("class_name"));
				// A parameters value that fails to parse does not abort the query. The failure is
				// logged with the ids, and the store is still returned with its parameters left
				// unset.
				try {
					store.setParameters((Map) JsonHelper.getInstance().read(rs.getString("parameters")));
				} catch (Exception e) {
					LOG.warn("dacp_ve_store ve_id: {} page_id: {}", new Object[] { veId, pageId });
					LOG.error(e.getMessage());
					e.printStackTrace();
				}
				return store;
			}
		});
	}

	public List<VeWidget> queryWidgets(String veId, String pageId) {
		JdbcTemplate jdbcTemplate = getJdbcTemplate();
		// Widgets are ordered by seq, and id breaks ties between equal seq values.
		return jdbcTemplate.query("select * from dacp_ve_widget where ve_id=? and page_id=? order by seq,id", new Object[] { veId, pageId }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				VeWidget widget = new VeWidget();
				widget.setId(rs.getString("id"));
				widget.setName(rs.getString("name"));
				widget.setVeId(rs.getString("ve_id"));
				widget.setPageId(rs.getString("page_id"));
				widget.setClassName(rs.getString("class_name"));
				widget.setStyle(rs.getString("style"));
				widget.setSeq(rs.getInt("seq"));
				// Unlike queryStores(veId, pageId), a parse failure here is not caught inside the
				// mapper.
				widget.setParameters((Map) JsonHelper.getInstance().read(rs.getString("parameters")));
				return widget;
			}
		});
	}

	public List<VeWidget> queryWidgets(String veId) {
		JdbcTemplate jdbcTemplate = getJdbcTemplate();
		// Sorting by page_id first keeps each page's widgets together, with each group in seq then
		// id order.
		return jdbcTemplate.query("select * from dacp_ve_widget where ve_id=? order by page_id,seq,id", new Object[] { veId },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						VeWidget widget = new VeWidget();
						widget.setId(rs.getString("id"));
						widget.setName(rs.getString("name"));
						widget.setVeId(rs.getString("ve_id"));
						widget.setPageId(rs.getString("page_id"));
						widget.setClassName(rs.getString("class_name"));
						widget.setStyle(rs.getString("style"));
						widget.setSeq(rs.getInt("seq"));
						widget.setParameters((Map) JsonHelper.getInstance().read(rs.getString("parameters")));
						return widget;
					}
				});
	}

}

/*
 * Exports report pages to an .xls file in the working directory. Each public entry point loads a
 * report context from the repository, picks the pages to export and hands them to downloadProcess.
 * downloadProcess checks the path and lets the sheet writer helper drive a callback that writes
 * one page at a time. For each page, writeSheet walks its grid widgets and resolves each grid's
 * bound store and filter. It fetches rows either by running substituted SQL or by calling a KPI
 * REST endpoint, then writes header, rows and chart images through the shared download utilities.
 */
package com.jalnovia.dacp.ve.service.download;

import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.ve.models.VeContext;
import com.jalnovia.dacp.ve.models.VeFilterWidgetWrapper;
import com.jalnovia.dacp.ve.models.VeGridWidgetWrapper;
import com.jalnovia.dacp.ve.models.VePage;
import com.jalnovia.dacp.ve.models.VeStore;
import com.jalnovia.dacp.ve.models.VeStoreWidgetWrapper;
import com.jalnovia.dacp.ve.models.VeWidget;
import com.jalnovia.dacp.ve.models.VeWidgetsCriteria;
import com.jalnovia.dacp.ve.repositories.VeRepository;
import com.jalnovia.dacp.ve.utils.IExcelWriter;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Several helpers called here are inherited from VeDownloadServie, together with the containHidden
 * field: getFileName, getGridStateOptions, getFilterWidget, getGridHideHeader, getKpiDate,
 * getKpiRegion, builKpiCondition, transform and transformTrendData.
 */
@Service
public class VeExcelDownloadService extends VeDownloadServie{
	private static Logger LOG = LoggerFactory
			.getLogger(VeExcelDownloadService.class);
	@Autowired
	private VeExcelSheetWriterHelper veExcelSheetWriter;
	@Autowired
	private VeRepository veRepository;
    /**
     * Receives the bind store type for each grid and performs SQL substitution, data fetching and
     * sheet and image writing.
     */
    @Autowired
    private VeDownloadUtils veDownloadUtils;

	/**
	 * 将指定的page列表写入Excel文件
	 * 
	 * @param fileName
	 * @param context
	 * @return
	 */
	public File downloadProcess(String fileName,final VeContext context,
			final List<VePage> pages,final Map<String, Object> stateOptions) {
		// 得到下载文件的路径
		String path = System.getProperty("user.dir") + "/";
		// The name is appended directly to the working directory, so a name such as ../x would
		// resolve outside it; the check below rejects that before any file is written.
		File excelFile = new File(path+fileName+".xls");
		checkInsideFolder(path, excelFile);
		// Each page is written inside its own try block, so a failing page is logged and skipped
		// while the remaining pages still go into the same workbook.
		return this.veExcelSheetWriter.writeSheet(excelFile, new ExcelProcessor() {
			@Override
			public void process(IExcelWriter writer) {
				for (VePage page : pages) {
					try {
						writeSheet(writer, context, page, stateOptions);
					} catch (Exception e) {
						LOG.error("page: {} download error!!", page.getId());
						LOG.error(e.getMessage(), e);
					}
				}
			}
		});
	}
	
	/**
	 * Both paths are made absolute and normalized so that .. segments are resolved before
	 * comparing. For example, base /app with name ../etc/a gives /etc/a.xls, which does not start
	 * with /app and throws IllegalArgumentException. A target equal to the folder itself is also
	 * rejected.
	 */
	private static void checkInsideFolder(String folder, File file) {
		Path base = Paths.get(folder).toAbsolutePath().normalize();
		Path target = file.toPath().toAbsolutePath().normalize();
		if (!target.startsWith(base) || target.equals(base)) {
			throw new IllegalArgumentException("Invalid download file name: " + file.getName());
		}
	}

	/**
	 * Exports every page of one report; the context is loaded first because getFileName receives
	 * it when deriving the final file name.
	 */
	public File downloadAll(String fileName, String veId,final Map<String, Object> stateOptions) {
		// 得到要下载VeContext
		VeContext veContext = veRepository.load(veId);
		fileName = getFileName(veContext, fileName);
		// 遍历所有page
		final List<VePage> pages = veContext.getPages();
		return downloadProcess(fileName, veContext, pages, stateOptions);
	}

	/**
	 * 多个报表写入同一个Excel：stateOptionsList按报表顺序取（不足时循环取）
	 */
	public File downloadAll(String fileName, String[] veIds, List<Map<String, Object>> stateOptionsList) {
		VeContext veContext = null;
		List<VePage> pages = new ArrayList<VePage>();
		Map<String, Object> stateOptions = new HashMap<String, Object>();
		// Pages of all reports are concatenated in id order, and state option maps are picked by i
		// % size. With three ids and two maps the indices are 0, 1, 0; an empty list makes the
		// modulo throw ArithmeticException.
		for (int i = 0; i < veIds.length; i++) {
			veContext = veRepository.load(veIds[i]);
			pages.addAll(veContext.getPages());
			Map<String, Object> veStateOptions = stateOptionsList.get(i % stateOptionsList.size());
			if (veStateOptions != null) {
				// All picked maps merge into one, so a key present in several maps keeps the value
				// from the later report.
				stateOptions.putAll(veStateOptions);
			}
		}
		// veContext is the last report loaded, so it alone supplies the file name and the context
		// used for the ids in writeSheet's log messages.
		return downloadProcess(getFileName(veContext, fileName), veContext, pages, stateOptions);
	}

	public File downloadPage(String fileName, String veId, String pageId,final Map<String, Object> stateOptions) {
		// 得到要下载VeContext
		VeContext veContext = veRepository.load(veId);
		fileName = getFileName(veContext, fileName);
		// 下载某一个page
		VePage page = veContext.getPage(pageId);
		// An unknown page id falls back to the first page; a report with no pages then throws
		// IndexOutOfBoundsException from get(0).
		if(page == null){
			// 若找不到对应page,则默认返回context中第一个page
			page = veContext.getPages().get(0);
		}
		List<VePage> pages = new ArrayList<VePage>();
		pages.add(page);
		return downloadProcess(fileName, veContext, pages, stateOptions);
	}

	/**
	 * 对每个page写sheet页
	 * 
	 * @param writer
	 * @param context
	 * @param page
	 * @param stateOptions
	 */
	private void writeSheet(IExcelWriter writer, VeContext context, VePage page, Map<String, Object> stateOptions) {
		VeWidgetsCriteria veWidgetsCriteria = new VeWidgetsCriteria(page);
		List<VeWidget> gridWidgets = veWidgetsCriteria.getAllGridWidgets();
		// When no grid list is returned, the method returns before the page-level images below, so
		// such a page adds nothing to the workbook.
		if(gridWidgets == null){
			LOG.warn("Ve: {} , Page {} 没有表格，跳过下载", context.getId(), page.getId());
			return;
		}
		// Shared by all grids of the page. It is set by the first grid that gets past the store
		// and filter checks, then reused by later grids and by the page images, so every grid of a
		// page targets one sheet name.
		String sheetName = "";
		for(int k = 0; k < gridWidgets.size(); k++){
			// 将VeGridWidget封装成VeGridWidgetWrapper
			VeGridWidgetWrapper grid = new VeGridWidgetWrapper(gridWidgets.get(k));
			// 得到表格绑定的VeStore
			VeStore bindStore = page.findStoreById(grid.getStoreId());
			// Grids without a bound store, and below that grids whose store has no filter, are
			// skipped with a warning while the loop moves on to the next grid.
			if(bindStore == null){
				LOG.warn("Ve: {}, Page: {}, Grid: {} 未绑定Store，跳过下载", context.getId(), page.getId(), grid.getId());
			}else{
				// 得到store绑定的filterId
				String storeBindfilterId = (String) bindStore.getParameters().get("filterId");
				// 得到与grid绑定的filterId相关的stateOptions
				Map<String, Object> gridStateOptions = getGridStateOptions(page, storeBindfilterId, stateOptions);
				// 得到filter相关信息
				VeFilterWidgetWrapper filter = getFilterWidget(new VeWidgetsCriteria(page), new VeStoreWidgetWrapper(bindStore));
				if(filter == null){
					LOG.warn("Ve: {}, Page: {}, Grid: {}, BindStore: {} 未绑定filter，跳过下载", context.getId(), page.getId(), grid.getId(), bindStore.getId());
				}else{
					// 得到表格的附加属性
					Map<String, Object> attach = grid.getAttach();
					String optionSheetName = null;
					// Hidden headers are read from the full stateOptions and passed with the
					// inherited containHidden flag to getHeader.
					String hiddenHeaders = getGridHideHeader(page, grid, stateOptions);
					// 得到表头
					List<Map<String, Object>> header = grid.getHeader(containHidden, hiddenHeaders);
					// 将VeStore封装成VeStoreWidgetWrapper
					VeStoreWidgetWrapper store = new VeStoreWidgetWrapper(bindStore);
					// The store type is pushed into the shared utilities before fillStateOptions
					// and the data fetch, so it is set anew for each grid rather than left over
					// from the previous one.
					veDownloadUtils.setBindStoreType(store.getClassName());
					if(StringUtils.isEmpty(sheetName)){
						// Consulted only while sheetName is still empty; a null gridStateOptions
						// leaves the choice to getSheetName.
						optionSheetName = gridStateOptions == null ? null : (String) gridStateOptions.get("sheetName");
						sheetName = getSheetName(page, filter, optionSheetName);
					}
					// 填充filter对应的Item, 返回替换SQL时要用的变量
					Map<String, Object> options = veDownloadUtils.fillStateOptions(gridStateOptions, filter.getItemDefine());
					List<Map<String, Object>> data = null;
					// SQL stores get their placeholders replaced with the filled options and run
					// against the store's data source; all other stores go through a KPI REST
					// endpoint.
					if(store.isSqlStore()){
						// 替换SQL变量
						String sql = veDownloadUtils.replaceSql(store.getSql(), options);
						LOG.info("Ve: {}, Page: {}，的下载SQL为{}", context.getId(), page.getId(), sql);
						// 得到Store相关参数来跑SQL
						String dataSource = store.getDataSource();
						Map<String, Object> cacheContextMap = store.cacheContextMap();
						// 得到返回数据
						data = veDownloadUtils.getData(dataSource, sql, cacheContextMap);
					}else {
						String restUrl = store.getUrl();
						String kpis = store.getKpiListStr();
						String date = getKpiDate(options);
						String startDate="";
						String endDate="";
						// Takes start and end from a two-part value such as [a, b]. dates[0] is
						// "[a" and substring(1, 2) gives a; dates[1] is " b]", and dropping its
						// first and last characters gives b. Each part is thus expected to carry
						// one extra leading character, and the second one a trailing one.
						if(date != null && date.split(",").length > 1){
							String [] dates = date.split(",");
							startDate = date.substring(1, dates[0].length());
							endDate = dates[1].substring(1, dates[1].length()-1);
						}
						String regionId = getKpiRegion(options);
						LOG.info("date:{}, regionId:{}" , date, regionId );
						LOG.info("dateInfo:{}, regionInfo:{}" , options.get("date"), options.get("regionId") );

						// List and trend stores pass date and regionId as query parameters. The
						// two multi-dimensional stores instead append the condition string from
						// builKpiCondition and reshape the response with transform or
						// transformTrendData. The base address comes from the openKpiLocation
						// configuration property.
						if(store.isKpiListStore()){
							restUrl = Configuration.getInstance().getProperty("com.jalnovia.dacp.ve.controllers.VeQueryController.openKpiLocation") + "/api/kpiGrid/"+kpis+"?" +"date="+date+ "&regionId=" + regionId;
							data = getRestData(restUrl,  page,  store,  grid, stateOptions,date,regionId);
						}else if(store.isKpiTrendStore()){
							restUrl = Configuration.getInstance().getProperty("com.jalnovia.dacp.ve.controllers.VeQueryController.openKpiLocation") + "/api/kpiTrendGrid/"+kpis+"?" +"date="+date+ "&regionId=" + regionId;
							data = getRestData(restUrl,  page,  store,  grid, stateOptions,date,regionId);
						}else if(store.isKpiListMultiDimStore()){
							String kpiCondi = builKpiCondition(options);
							restUrl = Configuration.getInstance().getProperty("com.jalnovia.dacp.ve.controllers.VeQueryController.openKpiLocation") + "/api/mkpi?id=" + kpis;
							if(kpiCondi != null && kpiCondi.length() >0){
								restUrl += kpiCondi;
							}
							data = getRestData(restUrl,  page,  store,  grid, stateOptions,date,regionId);
							data = transform(data);
						}else if(store.isKpiMultiDimTrendStore()){
							String kpiCondi = builKpiCondition(options);
							restUrl = Configuration.getInstance().getProperty("com.jalnovia.dacp.ve.controllers.VeQueryController.openKpiLocation") + "/api/mkpi/trend?id=" + kpis;
							if(kpiCondi != null && kpiCondi.length() >0){
								restUrl += kpiCondi;
							}
							data = getRestData(restUrl,  page,  store,  grid, stateOptions,date,regionId);
							data = transformTrendData(data);
						}
						// When the store matches none of the four KPI kinds, data stays null and
						// the logged URL is the store's own url.
						LOG.info("ID{},PageId{}，的下载Url为{}", page.getParentContext().getId(), page.getId(), restUrl);
					}
					// Images are read from the full stateOptions, keyed by page id and grid id,
					// not from gridStateOptions.
					String [] svgs = getGridSvgs(page,grid,stateOptions);
					// 写入Sheet文件
					writeSheetWarpper(writer, sheetName, page,stateOptions, header, data, attach,svgs,grid.isRoll());
				}
			}
		}
		// Page-level images go into sheetName as left by the grid loop, which stays empty when no
		// grid reached the sheet-name step.
		String [] svgs = getPageSvgs(page,stateOptions);
		if(svgs !=null && svgs.length >0){
			writeImpageWarpper(writer, sheetName,svgs);
		}

	}

	private void writeImpageWarpper( IExcelWriter writer,
			String sheetName,String [] svgs) {
		// Adds the page images to the named sheet through the shared utilities.
		veDownloadUtils.writeImage(writer, sheetName, svgs);
	}
	
	/**
	 * 得到下载时指定sheet名
	 * 
	 * @param page
	 * @param filter
	 * @param sheetName
	 * @return
	 */
	private String getSheetName(VePage page, VeFilterWidgetWrapper filter, String sheetName) {
		// Precedence is the explicit option, then the filter's sheet name, then the page name,
		// then the page id. With a null filter the given value, empty or null, is returned
		// unchanged.
		if(!StringUtils.isEmpty(sheetName)){
			return sheetName;
		}
		if (filter != null) {
			sheetName = filter.getSheetName();
			if (StringUtils.isEmpty(sheetName)) {
				sheetName = (page.getName() == null)
						? page.getId() : page.getName();
			}
		}
		return sheetName;
	}
	
	protected String[] getPageSvgs(VePage page, Map<String, Object> stateOptions) {
		if(stateOptions !=null){
			String pageId = page.getId();
			// stateOptions maps each page id to an object holding a list of strings under the key
			// svg. A missing page entry or svg list returns null rather than an empty array.
			Map<String,Object> pageObj = (Map<String,Object>)stateOptions.get(pageId);
			if(pageObj !=null) {
				ArrayList<String> svgs = (ArrayList<String>)pageObj.get("svg");
				if(svgs!=null) {
					return svgs.toArray(new String[svgs.size()]);
				}
			}
		}
		return null;
	}
	
	protected String[] getGridSvgs(VePage page, VeGridWidgetWrapper grid, Map<String, Object> stateOptions) {
		if(stateOptions !=null){
			String pageId = page.getId();
			String gridId = grid.getId();
			Map<String,Object> pageObj = (Map<String,Object>)stateOptions.get(pageId);
			if(pageObj !=null) {
				// One level deeper than getPageSvgs: the page entry maps each grid id to its own
				// object holding an svg list.
				Map<String,Object>  pageGridSvg = (Map<String,Object>)pageObj.get(gridId);
				if(pageGridSvg!=null) {
					ArrayList<String> svgs = (ArrayList<String>)pageGridSvg.get("svg");
					if(svgs!=null) {
						return svgs.toArray(new String[svgs.size()]);
					}
				}
			}
		}
		return null;
	}
	
	public List<Map<String, Object>> getRestData(String url, VePage page, VeStoreWidgetWrapper store,
			VeGridWidgetWrapper grid, Map<String, Object> stateOptions,String date,String regionId) {
		// Delegates to veDownloadUtils.getRestData with the URL alone; the method is public and
		// non-final, so a subclass can override how rows are fetched.
		return veDownloadUtils.getRestData(url);
	
	}
	
	
	public void writeSheetWarpper(IExcelWriter writer, String sheetName, VePage page, Map<String, Object> stateOptions, List<Map<String, Object>> header,
			List<Map<String, Object>> data, Map<String, Object> attach, String[] svgs, boolean isRoll) {
		// Writes header, rows, grid attachment properties, images and the roll flag through
		// veDownloadUtils; a subclass can override this to change how a grid's sheet is written.
		veDownloadUtils.writeSheet(writer, sheetName, header, data, attach, svgs,isRoll);
	}
	
}

/*
 * Serves two lineage endpoints under /meta. /rela reads its query parameters and defaults the
 * output type to xml and the granularity to ETL. It stores the layout in a static field of
 * RelaAnnyUtil, then either streams a PNG image built by RelaAnnyMain or writes that class's XML
 * result as text. /newrela defaults the level to 2 and temporary-table display to on. It then
 * picks one RelationService call by direction and lineage type; that call fills an Output which is
 * returned as the response body.
 */
package com.jalnovia.dacp.me.meta.controller;

import com.jalnovia.dacp.me.base.model.Output;
import com.jalnovia.dacp.me.meta.newrela.RelationService;
import com.jalnovia.dacp.me.meta.rela.RelaAnnyMain;
import com.jalnovia.dacp.me.meta.rela.RelaAnnyUtil;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.PrintWriter;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/meta")
public class MetaRelaController {

	/**
	 * 依据多种条件来解析它的血缘的接口函数
	 *  annyType 血缘类型, relaName 表、字段，指标编码, annyDirection 向上、向下, granularity 表、字段，指标相关,
	 *   level 层级 ,
	 * @param request
	 * @param response
	 */
	@RequestMapping(value="/rela")
	public synchronized void handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String	granularity , annyType    , relaName, annyDirection, level, outtype, dataSource, toname, layoutType, metaprj;
		int		_level;

		annyType        = request.getParameter("annyType");			// 血缘类型
		relaName        = request.getParameter("relaName");			// 编码
		annyDirection   = request.getParameter("annyDirection");	// 方向
		granularity     = request.getParameter("granularity");		// 粒度
		outtype         = request.getParameter("outtype");			// 输出类型
		dataSource      = request.getParameter("dataSource");		// 数据源
		toname          = request.getParameter("toname");			// 输出文件地址
		layoutType      = request.getParameter("layout");			// 布局方式，默认水平层次布局：horizontalHierarchical
		metaprj         = request.getParameter("metaprj");			// 工程名
		level           = request.getParameter("level");			// 层级
		// level has no default here, so a missing or non-numeric level throws
		// NumberFormatException before any other work is done.
		_level          = Integer.parseInt(level);

		System.out.println("....start RelaAnny Parser ....para,,");
		System.out.println("annyType="	+ annyType    + "," + "relaName="	+ relaName   + ","
			+ "annyDirection="			+ annyDirection + ","
			+ "granularity="			+ granularity + "," + "outtype="      + outtype     + ","
			+ "layoutType="				+ layoutType  + "," + "metaprj="      + metaprj     + ","
			+ "level="					+ _level	   + ",");

		// Output type and granularity fall back to xml and ETL; this happens after the log line,
		// so the log shows the raw values, including null.
		if ( outtype == null ) {
			outtype = "xml";
		}

		if ( granularity == null ) {
			granularity = "ETL";
		}

		// RelaAnnyUtil.layoutType is a static field, so the layout chosen here is shared by every
		// request handled afterwards; this method is synchronized so concurrent requests take turns.
		if ( layoutType == null ) {
			RelaAnnyUtil.layoutType = "horizontalHierarchical";
		} else if( "".equals(layoutType)) {
			RelaAnnyUtil.layoutType = "horizontalHierarchical";
		} else if ( !"".equals(layoutType)) {
			RelaAnnyUtil.layoutType = layoutType;
		}

		// Comparisons are case-sensitive, so a value such as "IMG" falls through to the final
		// branch.
		if ( outtype.equals("img")) {	//输出图片
			BufferedImage	image = RelaAnnyMain.relaAnnyServForImg(
				annyType, relaName, annyDirection, _level, granularity, dataSource, outtype, toname, metaprj);
			// When no image is produced nothing is written and the response body stays empty.
			if ( image != null ) {
				try {
					response.setContentType("image/png;charset=utf-8");
					response.setHeader("Content-Type", "image/png");

					// The PNG is encoded straight into the servlet output stream; an IOException
					// is only printed, so the client may get a partial image.
					ImageIO.write(image, "png", response.getOutputStream());

					response.getOutputStream().flush();
					response.getOutputStream().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if( outtype.equals("xml")) {	//输出布局后的xml数据
			System.out.println("parser xml data start");
			Object	obj;

			obj = RelaAnnyMain.relaAnnyServForXml(
				annyType, relaName, annyDirection, _level, granularity, dataSource, outtype, toname, metaprj);
			response.setCharacterEncoding("UTF-8");
			PrintWriter out = response.getWriter();

			// println writes the result's toString(), so a null result is sent as the text "null".
			out.println(obj);
			out.flush();
			out.close();
			System.out.println("parser xml data ok");
		} else {							//返回json
			// Any output type other than img or xml returns without writing a body.
			System.out.println("parser json data :will to next version");
			return;
		}
	}

	@RequestMapping(value="/newrela")
	@ResponseBody
	public Output handleRela( HttpServletRequest request, HttpServletResponse response ){
		Output		out = new Output();

		String annyType        = request.getParameter("annyType");			// 血缘类型
		String relaName        = request.getParameter("relaName");			// 编码
		String annyDirection   = request.getParameter("annyDirection");	// 方向
		String lev = request.getParameter("level");
		String showTmp = request.getParameter("showTmp");
		boolean hasTmp = true;
		// The empty-string check comes first, so a missing or empty level becomes 2.
		if("".equals(lev) || lev == null)
			lev = "2";
		if("".equalsIgnoreCase(showTmp) || showTmp == null)
			showTmp = "yes";
		// Only "no" (any case) hides temporary tables; any other showTmp value keeps hasTmp true.
		if("no".equalsIgnoreCase(showTmp))
			hasTmp = false;
		int level = Integer.parseInt(lev);
		RelationService rs = RelationService.getInstance();
		// Only "down" or "up" (any case) selects a call; any other direction or type returns the
		// Output untouched. TAB and ETL pass the direction through to one shared method, while COL
		// uses a separate method per direction and receives no hasTmp flag.
		if("down".equalsIgnoreCase(annyDirection)){
			//下游血缘
			if("TAB".equalsIgnoreCase(annyType)){
				//表级血缘
				rs.getRelationShip( out, hasTmp, annyDirection, level,relaName );
			}else if("COL".equalsIgnoreCase(annyType)){
				//字段级血缘
				rs.getColBloodRelationShip( out, level,relaName );
			}else if("ETL".equalsIgnoreCase(annyType)){
				//加工级血缘
				rs.getETLRelationShip( out, hasTmp, annyDirection, level,relaName );
			}
		}else if("up".equalsIgnoreCase(annyDirection)){
			//上游血缘
			if("TAB".equalsIgnoreCase(annyType)){
				//表级血缘
				rs.getRelationShip( out, hasTmp, annyDirection, level,relaName );
			}else if("COL".equalsIgnoreCase(annyType)){
				//字段级血缘
				rs.getColEffectRelationShip( out, level,relaName );
			}else if("ETL".equalsIgnoreCase(annyType)){
				//加工级血缘
				rs.getETLRelationShip( out, hasTmp, annyDirection, level,relaName );
			}
		}
		return out;
	}
}

<#assign base = resMethod("com.jalnovia.dacp.web.DefaultFilter.mvcPath")!>
<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>数据开放平台</title></head>
<body>
<h3>数据开放平台</h3>
<ul>
  <li><a href="${base}/dataex/api_catalog">接口目录</a></li>
  <li><a href="${base}/dataex/store">API商店</a></li>
  <li><a href="${base}/dataex/dev_console/console_user_reg">用户注册</a></li>
  <li><a href="${base}/dataex/dev_console/console_app_reg">应用注册</a></li>
  <li><a href="${base}/dataex/operation">运营管理</a></li>
  <li><a href="${base}/dataex/dataex/reports/summary">数据统计</a></li>
</ul>
</body></html>

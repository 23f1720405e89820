<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>管理菜单</title></head>
<body>
<h3>管理菜单</h3>
<ul>
  <li><a href="/dataex/operation">运营管理</a></li>
  <li><a href="/dataex/dataex/reports/summary">数据统计</a></li>
  <li><a href="/dataex/dev_console/console_user_reg_info">用户信息</a></li>
</ul>
</body></html>

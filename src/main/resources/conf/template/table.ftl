<html xmlns:w="urn:schemas-microsoft-com:office:word"><head><meta charset="utf-8"><title>表结构</title></head>
<body>
<#list tables as t>
<h2>${t.dataname?html} ${t.datacnname?html}</h2>
<p>数据库: ${t.dbname?html}</p>
<table border="1" cellspacing="0">
<tr><th>字段名</th><th>中文名</th><th>类型</th><th>长度</th></tr>
<#list columns[t?index] as c>
<tr><td>${c.colname?html}</td><td>${c.colcnname?html}</td><td>${c.datatype?html}</td><td>${c.length?html}</td></tr>
</#list>
</table>
</#list>
</body></html>

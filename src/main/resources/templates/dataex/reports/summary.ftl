<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>数据统计</title></head>
<body>
<h3>数据统计</h3>
<#list labels as l><div class="${l.cssClass}">${l.label}: ${l.value}</div></#list>
<#list indexs as i><div class="progress-bar ${i.cssClass}">${i.label}: ${i.value}</div></#list>
</body></html>

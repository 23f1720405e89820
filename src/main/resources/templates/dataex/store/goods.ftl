<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>商品详情</title></head>
<body>
<h3>${(dataExApiGoods.goodsLabel!dataExApiGoods.goodsId)?html}</h3>
<#if dataExApi??>
<p>接口: ${dataExApi.apiId?html} ${(dataExApi.apiLabel!)?html} 地址: /api/${(dataExApi.requestUrl!)?html}</p>
<table border="1">
  <tr><th>参数</th><th>名称</th><th>必填</th></tr>
  <#list dataExApiParam as p><tr><td>${(p.param!)?html}</td><td>${(p.paramName!)?html}</td><td>${(p.required!)?html}</td></tr></#list>
</table>
</#if>
<form action="/goods/order" method="post">
  <input type="hidden" name="goodsId" value="${dataExApiGoods.goodsId?html}">
  <select name="appKey"><#list dataExApps as app><option value="${app.appKey?html}">${(app.appLabel!app.appKey)?html}</option></#list></select>
  <input type="submit" value="订购">
</form>
</body></html>

<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>API商店</title></head>
<body>
<h3>API商店</h3>
<form action="/dataex/store">
  <select name="category">
    <option value="全部">全部</option>
    <#list dacpDicList as c><#if c??><option value="${c?html}"<#if c == category> selected</#if>>${c?html}</option></#if></#list>
  </select>
  <input name="goodsLabel" value="${(goodsLabel!)?html}"> <input type="submit" value="查询">
</form>
<ul>
  <#list page.content as goods>
  <li><a href="/dataex/catalogDetail?id=${goods.goodsId?url('UTF-8')}">${(goods.goodsLabel!goods.goodsId)?html}</a> ${(goods.category!)?html}</li>
  </#list>
</ul>
<p>第 ${page.number + 1} / ${page.totalPages} 页，共 ${page.totalElements} 个商品</p>
</body></html>

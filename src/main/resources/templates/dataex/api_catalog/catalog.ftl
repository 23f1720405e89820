<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>接口目录</title></head>
<body>
<h3>接口目录</h3>
<form action="/dataex/api_catalog">
  <select name="category">
    <option value="全部">全部</option>
    <#list categories as c><option value="${(c.key!)?html}"<#if c.key! == category> selected</#if>>${(c.value!c.key!)?html}</option></#list>
  </select>
  <input name="apiName" value="${(apiName!)?html}"> <input type="submit" value="查询">
</form>
<table border="1">
  <tr><th>接口</th><th>名称</th><th>类别</th><th>地址</th><th>创建时间</th><th>权限</th></tr>
  <#list page.content as api>
  <tr><td><a href="/dataex/apiDetail/${api.apiId?url('UTF-8')}">${api.apiId?html}</a></td><td>${(api.apiLabel!)?html}</td>
    <td>${(api.category!)?html}</td><td>${(api.requestUrl!)?html}</td><td>${(api.createDt!)?html}</td>
    <td><#if permitString?contains(api.apiId + ",")>已申请<#else>
      <form action="/dataex/authPrivage" method="post"><input type="hidden" name="apiId" value="${api.apiId?html}">
        <#list dacpAppList as app><label><input type="checkbox" name="appKeys" value="${app.appKey?html}">${(app.appLabel!app.appKey)?html}</label></#list>
        <input type="submit" value="申请"></form></#if></td></tr>
  </#list>
</table>
<p>第 ${page.number + 1} / ${page.totalPages} 页，共 ${page.totalElements} 个接口</p>
</body></html>

<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>接口详情</title></head>
<body>
<h3>${(dataExApi.apiLabel!dataExApi.apiId)?html}</h3>
<p>接口: ${dataExApi.apiId?html} 类别: ${(dataExApi.category!)?html} 地址: /api/${(dataExApi.requestUrl!)?html}
  返回: ${(dataExApi.responseType!)?html}</p>
<p>${(dataExApi.apiDescr!)?html}</p>
<table border="1">
  <tr><th>参数</th><th>名称</th><th>必填</th><th>取值</th></tr>
  <#list dataExApi.apiParams as p>
  <tr><td>${(p.param!)?html}</td><td>${(p.paramName!)?html}</td><td>${(p.required!)?html}</td>
    <td>${(p.rangeType!)?html} ${(p.rangeValue!)?html}</td></tr>
  </#list>
</table>
</body></html>

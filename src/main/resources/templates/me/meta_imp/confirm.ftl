<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>确认导入</title></head>
<body>
<h3>确认导入 ${(RequestParameters.type!)?html}: ${(RequestParameters.impid!)?html}</h3>
<form action="/meta/confirm" method="post">
  <input type="hidden" name="type" value="${(RequestParameters.type!)?html}">
  <input type="hidden" name="impid" value="${(RequestParameters.impid!)?html}">
  <input name="store" size="60" placeholder="名称,数据库名[,schema]}名称,数据库名..."> <input type="submit" value="确认导入">
</form>
<a href="/ftl/me/meta_imp/import">返回</a>
</body></html>

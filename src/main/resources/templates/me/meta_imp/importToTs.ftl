<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>血缘导入</title></head>
<body>
<h3>血缘关系已导入: ${(RequestParameters.impid!)?html}</h3>
<a href="/ftl/me/meta_imp/import">返回</a>
</body></html>

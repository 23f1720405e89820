<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>元数据导入</title></head>
<body>
<h3>元数据导入 (PDM / Excel)</h3>
<form action="/meta/pdm" method="post" enctype="multipart/form-data">
  <select name="type"><option value="tab">表</option><option value="proc">程序</option><option value="dataflow">流程</option><option value="transmap">血缘</option></select>
  <input type="file" name="file"> <input type="submit" value="导入">
</form>
</body></html>

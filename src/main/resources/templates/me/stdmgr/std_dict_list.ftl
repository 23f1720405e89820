<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>标准词典</title></head>
<body>
<h3>标准词典导入完成</h3>
<p>${respData!}</p>
</body>
</html>

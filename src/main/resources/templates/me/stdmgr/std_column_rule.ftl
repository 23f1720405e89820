<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>行业词典</title></head>
<body>
<h3>行业词典导入完成</h3>
<p>${respData!}</p>
</body>
</html>

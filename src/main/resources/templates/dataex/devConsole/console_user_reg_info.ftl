<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>用户信息</title></head>
<body>
<h3>用户信息修改</h3>
<#assign method = "update">
<#include "user_form.ftl">
</body></html>

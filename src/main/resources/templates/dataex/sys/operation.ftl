<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>运营管理</title></head>
<body>
<h3>运营管理</h3>
<ul id="menu"></ul>
<script>
var menu = ${menu!"[]"};
menu.forEach(function (m) {
  var li = document.createElement("li");
  li.innerHTML = '<a href="' + (m.URL || '#') + '"></a>';
  li.firstChild.textContent = m.MODELNAME;
  document.getElementById("menu").appendChild(li);
});
</script>
</body></html>

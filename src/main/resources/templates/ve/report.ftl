<#-- A saved report (VeQueryController GET /ve/{id}): its title and styles, a block per page, and the
     report handed to the page's scripts as ve.report {id, title, category, openKpiLocation, stores, pages}:
     the stores and widgets as the controller renders them, script literals. -->
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>${(veTitle!"")?html}</title>
<style type="text/css">
${styleContent}
</style>
<script type="text/javascript">var ve = window.ve || {};</script>
<script type="text/javascript" src="ve-context-path.js"></script>
</head>
<body>
<h1>${(veTitle!"")?html}</h1>
<#list pages as page>
<div class="ve-page" id="${page.id?html}" data-group="${(page.groupId!"")?html}">
  <h2>${(page.name!"")?html}</h2>
</div>
</#list>
${plugin_widgets}
<script type="text/javascript">
ve.report = {
  id: '${veId?js_string}',
  title: '${(veTitle!"")?js_string}',
  category: '${(veCategory!"")?js_string}',
  openKpiLocation: '${(OpenKpiLocation!"")?js_string}',
  stores: {${contextStores}},
  pages: [<#list pages as page>{
    id: '${page.id?js_string}', name: '${(page.name!"")?js_string}', veId: '${page.veId?js_string}',
    groupId: '${(page.groupId!"")?js_string}', groupName: '${(page.groupName!"")?js_string}',
    parentPageId: '${(page.parentPageId!"")?js_string}', seq: ${page.seq?c},
    stores: {${page.stores}},
    widgets: [${page.widgets}]
  }<#sep>,</#sep></#list>]
};
${plugin_callbacks}
</script>
</body>
</html>

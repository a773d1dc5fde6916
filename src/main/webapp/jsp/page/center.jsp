<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%
    Object menuBar = session.getAttribute("MenuBar");
    Object mainFrameURL = session.getAttribute("mainFrameURL");
%>
<html>
<head><title>主畫面</title></head>
<body>
<table width="100%" height="95%"><tr>
<td valign="top" width="200"><div id="path"></div><div id="menu"></div></td>
<td valign="top"><iframe id="mainFrame" name="mainFrame" width="100%" height="100%" frameborder="0"
  src="<%= mainFrameURL == null ? "" : mainFrameURL %>"></iframe></td>
</tr></table>
<script type="text/javascript">
// 選單樹: MenuBar 以 insFld / insDoc 建立資料夾與程式連結
function gFld(title, link) { return { title: title, children: [] }; }
function insFld(parent, fld) { parent.children.push(fld); return fld; }
function gLnk(target, title, code) { return { title: title, code: code }; }
function insDoc(parent, lnk) { parent.children.push(lnk); return lnk; }
// 顯示程式所在的選單路徑
function fun1(titles, pgname) {
    var path = [];
    for (var i = 0; i < titles.length; i++) { if (titles[i]) path.push(titles[i]); }
    path.push(pgname);
    document.getElementById('path').innerHTML = path.join(' &gt; ');
}
// 主畫面開啟程式
function fun2(id, PGCODE, PGNAME, other) {
    document.getElementById('mainFrame').src = '../../ActionControlServlet?id=' + id
        + '&APname=' + encodeURIComponent(PGCODE) + '&pushButton=load&pushFun=' + encodeURIComponent(PGNAME)
        + '&nextAPname=' + encodeURIComponent(PGCODE);
}
// 同一選單的程式清單, 此頁不使用
function fun3(programs, pgnames, pgcodes) {}
function draw(node) {
    var ul = document.createElement('ul');
    for (var i = 0; i < node.children.length; i++) {
        var child = node.children[i];
        var li = document.createElement('li');
        if (child.children) {
            li.appendChild(document.createTextNode(child.title));
            li.appendChild(draw(child));
        } else {
            var a = document.createElement('a');
            a.href = '#';
            a.appendChild(document.createTextNode(child.title));
            a.onclick = (function (code) { return function () { new Function(code)(); return false; }; })(child.code);
            li.appendChild(a);
        }
        ul.appendChild(li);
    }
    return ul;
}
var foldersTree = gFld('功能選單', '');
<%= menuBar == null ? "" : menuBar %>
document.getElementById('menu').appendChild(draw(foldersTree));
</script>
</body>
</html>

<#-- the password is sent AES-encrypted with the session's key (data-aes-key); user_reg decrypts it -->
<form action="/dataex/dev_console/user_reg" method="post" data-aes-key="${aesKey?html}">
  <input type="hidden" name="method" value="${method!"add"}">
  <p>用户ID <input name="user_id"> 用户名 <input name="user_name"> 密码 <input type="password" name="user_pwd"></p>
  <p>证件类型 <input name="card_type"> 证件号 <input name="card_no"> 手机 <input name="phone_no"> 邮箱 <input name="email"></p>
  <p>角色 <input name="role"> 状态 <input name="state"> <input type="submit" value="提交"></p>
</form>

<html><body>
<form action="j_security_check" method="post">
User <input name="j_username"> Password <input type="password" name="j_password">
<input type="submit" value="Log on">
</form>
</body></html>

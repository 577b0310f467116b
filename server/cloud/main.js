// Cloud Code of the app's own backend. The Android SDK saves no user but the logged-in one, so a
// warehouse's Permission screen sets a shopkeeper's Permission through this function.
Parse.Cloud.define('setPermission', async (request) => {
  const user = await new Parse.Query(Parse.User).get(request.params.user, { useMasterKey: true });
  user.set('Permission', request.params.permission);
  await user.save(null, { useMasterKey: true });
});

// forgotPassword sets a new password after the phone code through this function, for the user
// with that username and registered phone; a plain copy of a password kept by older versions
// of the app goes with it.
Parse.Cloud.define('resetPassword', async (request) => {
  const user = await new Parse.Query(Parse.User).equalTo('username', request.params.username)
    .equalTo('Phone', request.params.phone).first({ useMasterKey: true });
  if (!user) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Username not exist');
  user.setPassword(request.params.password);
  if (user.has('Password')) user.unset('Password');
  await user.save(null, { useMasterKey: true });
});

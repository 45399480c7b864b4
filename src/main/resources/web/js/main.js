// The panel's pages: login, session, navbar, dashboard and settings forms
$(function () {

	// Login page
	if ($('.login').length) {
		$('.login form').on('submit', function (e) {
			e.preventDefault();
			$.post('/api/login', $(this).serialize(), function (data) {
				if (data.status == 1) location.href = '/dashboard';
				else $('.error').show();
			}, 'json');
		});
		return;
	}

	$.post('/api/getsession', function (session) {
		if (session.status == 0) {
			location.href = '/';
			return;
		}
		var every = session.updatetime * 1000;

		// Hide the links that the user may not open
		$('.navbar a[data-permission]').each(function () {
			var perm = $(this).attr('data-permission');
			if (perm && session.permissions.indexOf('*') < 0 && session.permissions.indexOf(perm) < 0) $(this).hide();
		});

		setInterval(function () {
			$.post('/api/keepalive', function (data) {
				if (data.alert) bootbox.alert(data.alert);
			}, 'json');
		}, every);

		// Dashboard
		if ($('#dashboard').length) {
			var log = $('ul.log');
			var stats = function () {
				$.post('/api/getstats', function (data) { $('#stats').html(data.html); }, 'json');
			};
			var logs = function () {
				$.post('/api/getlogs', { size: log.children().length }, function (lines) {
					$.each(lines, function (i, line) { log.append($('<li>').html(line)); });
					if (lines.length) log.scrollTop(log[0].scrollHeight);
				}, 'json');
			};
			stats();
			logs();
			setInterval(stats, every);
			setInterval(logs, every);
			$('form.command').on('submit', function (e) {
				e.preventDefault();
				var input = $(this).find('input[name=command]');
				$.post('/api/run', { command: input.val() }, logs, 'json');
				input.val('');
			});
		}
	}, 'json');

	// Settings: each form goes to the command its box is named after
	$('.changepass form, .createuser form').on('submit', function (e) {
		e.preventDefault();
		var form = this;
		$.post('/api/' + $(form).parent().attr('class'), $(form).serialize(), function (data) {
			$('.errorbar, .successbar').hide();
			$(data.status == 1 ? '.successbar' : '.errorbar').text(data.msg).show();
			if (data.status == 1) form.reset();
		}, 'json');
	});
});
